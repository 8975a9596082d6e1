package unnamed;

import android.graphics.Color;

/**
 * Grey fills by level, from mid grey to near white, on a white base.
 */
public class GrayScalePalette extends ColorPaletteBase {

	public GrayScalePalette() {
		levelBased = true;
		backgroundColor = Color.WHITE;
	}

	@Override
	public void initColors() {
		colors.add(MaterialColors.GREY_400);
		colors.add(MaterialColors.GREY_300);
		colors.add(MaterialColors.GREY_200);
		colors.add(MaterialColors.GREY_100);
		fillShades();
	}
}
