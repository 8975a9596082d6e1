package unnamed;

import android.graphics.Color;

/**
 * Shaded grey outlines on a white base: the light twin of the dark grey palette (FeatureListConfig).
 */
public class LightPalette extends ColorPaletteBase {

	public LightPalette() {
		levelBased = true;
		accentColor = MaterialColors.GREY_800;
		backgroundColor = Color.WHITE;
	}

	@Override
	public void initColors() {
		shades.add(MaterialColors.GREY_800);
		shades.add(MaterialColors.GREY_600);
		shades.add(MaterialColors.GREY_500);
		resetColors();
	}
}
