package unnamed;

/**
 * Grey fills by level, from dark to mid grey, on a near-black base.
 */
public class DarkGrayScalePalette extends ColorPaletteBase {

	public DarkGrayScalePalette() {
		levelBased = true;
		backgroundColor = MaterialColors.NEAR_BLACK;
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.GREY_700);
		colors.add(MaterialColors.GREY_800);
		colors.add(MaterialColors.GREY_900);
		fillShades();
	}
}
