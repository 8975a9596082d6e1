package unnamed;

import android.graphics.Color;

/**
 * Aqua fills by level, from deep cyan to pale aqua, on a white base.
 */
public class LightColorScheme extends ColorPaletteBase {

	public LightColorScheme() {
		levelBased = true;
		backgroundColor = Color.WHITE;
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.CYAN_300);
		colors.add(MaterialColors.CYAN_100);
		colors.add(MaterialColors.CYAN_50);
		fillShades();
	}
}
