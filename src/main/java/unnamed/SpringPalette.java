package unnamed;

import android.graphics.Color;

/**
 * Spring greens by level, from fresh green to pale lime, on a light green-white base.
 */
public class SpringPalette extends ColorPaletteBase {

	public SpringPalette() {
		levelBased = true;
		backgroundColor = Color.rgb(0xf5, 0xfa, 0xee);
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.LIGHT_GREEN_400);
		colors.add(MaterialColors.LIGHT_GREEN_200);
		colors.add(MaterialColors.LIME_200);
		colors.add(MaterialColors.LIME_100);
		fillShades();
	}
}
