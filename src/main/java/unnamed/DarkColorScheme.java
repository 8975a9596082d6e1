package unnamed;

import android.graphics.Color;

/**
 * Aqua fills by level, from teal to deep cyan, on a dark blue base.
 */
public class DarkColorScheme extends ColorPaletteBase {

	public DarkColorScheme() {
		levelBased = true;
		backgroundColor = Color.rgb(0x10, 0x1c, 0x24);
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.CYAN_800);
		colors.add(MaterialColors.TEAL_900);
		colors.add(MaterialColors.CYAN_900);
		fillShades();
	}
}
