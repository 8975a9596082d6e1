/*
 * Palette configuration that sets levelBased, a grey-silver accent and a near-black background.
 * initColors adds three grey shades and then calls resetColors.
 */
package unnamed;

public class FeatureListConfig extends ColorPaletteBase
{

	public FeatureListConfig() {

		levelBased = true;
		accentColor = MaterialColors.GREY_SILVER;
		backgroundColor = MaterialColors.NEAR_BLACK;
	}

	@Override
	public void initColors() {

		shades.add(MaterialColors.GREY_SILVER);
		shades.add(MaterialColors.GREY_SILVER_DARK);
		shades.add(MaterialColors.GREY_SLATE);

		resetColors();
	}
}
