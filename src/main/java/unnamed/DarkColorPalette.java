/*
 * Gives a dark palette: the constructor sets only the base colour, and initColors later adds nine
 * hues in a fixed order.
 */
package unnamed;

import android.graphics.Color;

/**
 * The soft palette's nine hues (DefaultColorPalette), deepened for a dark brown-black base.
 */
public class DarkColorPalette extends ColorPaletteBase {

	public DarkColorPalette() {
		backgroundColor = Color.rgb(0x26, 0x23, 0x1e);
	}

	@Override
	public void initColors() {
		colors.add(Color.rgb(0x7a, 0x5c, 0x40));
		colors.add(Color.rgb(0x8c, 0x44, 0x55));
		colors.add(Color.rgb(0x8a, 0x66, 0x10));
		colors.add(Color.rgb(0x7a, 0x6e, 0x14));
		colors.add(Color.rgb(0x3e, 0x6b, 0x50));
		colors.add(Color.rgb(0x2e, 0x5a, 0x70));
		colors.add(Color.rgb(0x5e, 0x4a, 0x7a));
		colors.add(Color.rgb(0x7a, 0x3e, 0x7a));
		colors.add(Color.rgb(0x74, 0x50, 0x5c));
		// Comes last, once all nine colours are in the list.
		fillShades();
	}
}
