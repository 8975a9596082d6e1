/*
 * Sets a white background in the constructor. initColors adds eight accent tones in the dark
 * theme's hue order, with yellow in place of amber, and then calls fillShades.
 */
package unnamed;

import android.graphics.Color;

/**
 * Eight bright fills on a white base.
 */
public class BrightLightTheme extends ColorPaletteBase {

	public BrightLightTheme() {
		backgroundColor = Color.WHITE;
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.RED_A100);
		colors.add(MaterialColors.ORANGE_A200);
		colors.add(MaterialColors.YELLOW_A200);
		colors.add(MaterialColors.LIGHT_GREEN_A200);
		colors.add(MaterialColors.CYAN_A200);
		colors.add(MaterialColors.BLUE_A100);
		colors.add(MaterialColors.PURPLE_A100);
		colors.add(MaterialColors.PINK_A100);
		fillShades();
	}
}
