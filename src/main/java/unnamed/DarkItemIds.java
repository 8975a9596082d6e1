package unnamed;

/**
 * The natural material colours (DefaultItemIds) for dark mode: eleven lighter Material shades as
 * outlines on a near-black base.
 */
public class DarkItemIds extends ColorPaletteBase {

	public DarkItemIds() {
		backgroundColor = MaterialColors.NEAR_BLACK;
	}

	@Override
	public void initColors() {
		shades.add(MaterialColors.INDIGO_200);
		shades.add(MaterialColors.RED_A200);
		shades.add(MaterialColors.ORANGE_300);
		shades.add(MaterialColors.YELLOW_A200);
		shades.add(MaterialColors.LIME_A200);
		shades.add(MaterialColors.LIGHT_GREEN_A200);
		shades.add(MaterialColors.GREEN_A200);
		shades.add(MaterialColors.LIGHT_BLUE_A200);
		shades.add(MaterialColors.BLUE_A200);
		shades.add(MaterialColors.DEEP_PURPLE_200);
		shades.add(MaterialColors.PURPLE_200);
		resetColors();
	}
}
