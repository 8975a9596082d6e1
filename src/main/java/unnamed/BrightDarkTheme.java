/*
 * Sets a near-black background in the constructor, while initColors adds eight hues in a fixed
 * order, red through pink, from the 700 and 800 shades, and then calls fillShades.
 */
package unnamed;

/**
 * The bright palette's eight hues, deeper, on a near-black base.
 */
public class BrightDarkTheme extends ColorPaletteBase {

	public BrightDarkTheme() {
		backgroundColor = MaterialColors.NEAR_BLACK;
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.RED_700);
		colors.add(MaterialColors.ORANGE_800);
		colors.add(MaterialColors.AMBER_800);
		colors.add(MaterialColors.LIGHT_GREEN_800);
		colors.add(MaterialColors.CYAN_800);
		colors.add(MaterialColors.BLUE_700);
		colors.add(MaterialColors.PURPLE_700);
		colors.add(MaterialColors.PINK_700);
		fillShades();
	}
}
