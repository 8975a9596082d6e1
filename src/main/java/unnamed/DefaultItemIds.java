/*
 * Fills the inherited shade list with eleven Material colors in a fixed order, from indigo through
 * purple.
 */
package unnamed;

public class DefaultItemIds extends ColorPaletteBase {
	@Override
	public void initColors() {
		shades.add(MaterialColors.INDIGO_500);
		shades.add(MaterialColors.RED_A700);
		shades.add(MaterialColors.ORANGE_600);
		shades.add(MaterialColors.YELLOW_A700);
		shades.add(MaterialColors.LIME_A700);
		shades.add(MaterialColors.LIGHT_GREEN_A400);
		shades.add(MaterialColors.GREEN_A700);
		shades.add(MaterialColors.LIGHT_BLUE_A400);
		shades.add(MaterialColors.BLUE_A700);
		shades.add(MaterialColors.DEEP_PURPLE_300);
		shades.add(MaterialColors.PURPLE_400);
		// Runs only after the list is complete, so it works on all eleven shades.
		resetColors();
	}

}
