package com.lanbevex.simplemind;

import unnamed.DefaultColorPalette;
import unnamed.ResourceIds;

/**
 * Built-in pastel style: the nine pastel colours on cream (DefaultColorPalette), their deepened
 * twins in dark mode, swapped by the soft palette's colour-mode handler.
 */
public class PastelTheme extends SoftPaletteSettings {

	public PastelTheme() {
		super(new DefaultColorPalette(), "system.pastel", ResourceIds.pastel_style_name);
		handleEvent(StyleManager.getInstance().getOptions());
	}
}
