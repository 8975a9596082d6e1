package unnamed;

import android.graphics.Color;

/**
 * Colours on black: eight vivid outlines and white text on a black base.
 */
public class ThemeData extends ColorPaletteBase {

	public ThemeData() {
		backgroundColor = Color.BLACK;
		borderColor = Color.WHITE;
	}

	@Override
	public void initColors() {
		shades.add(MaterialColors.RED_A200);
		shades.add(MaterialColors.ORANGE_A200);
		shades.add(MaterialColors.YELLOW_A200);
		shades.add(MaterialColors.GREEN_A200);
		shades.add(MaterialColors.CYAN_A200);
		shades.add(MaterialColors.BLUE_A200);
		shades.add(MaterialColors.PURPLE_A200);
		shades.add(MaterialColors.PINK_A200);
		resetColors();
	}
}
