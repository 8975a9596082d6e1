/*
 * The constructor sets level-based colouring and a dark background. initColors adds four dark
 * greens in order and then calls fillShades.
 */
package unnamed;

import android.graphics.Color;

/**
 * Spring greens by level, darkened, on a green-black base.
 */
public class SpringDarkPalette extends ColorPaletteBase {

	public SpringDarkPalette() {
		levelBased = true;
		backgroundColor = Color.rgb(0x18, 0x20, 0x14);
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.LIGHT_GREEN_900);
		colors.add(MaterialColors.GREEN_800);
		colors.add(MaterialColors.LIME_900);
		colors.add(MaterialColors.GREEN_900);
		fillShades();
	}
}
