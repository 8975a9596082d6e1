package com.lanbevex.simplemind;

import unnamed.DarkColorPalette;
import unnamed.DefaultColorPalette;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

/**
 * Built-in pastel style: the nine pastel colours on cream (DefaultColorPalette), their deepened
 * twins in dark mode.
 */
public class PastelTheme extends BaseTheme {

	public PastelTheme() {
		super(new DefaultColorPalette(), "system.pastel", ResourceIds.pastel_style_name);
		handleEvent(StyleManager.getInstance().getOptions());
	}

	@Override
	public void handleEvent(StyleManager.ColorModeOptions options) {
		if (options.isDarkMode())
			setOwner(new DarkColorPalette());
		else
			setOwner(new DefaultColorPalette());
		setColor(ThemeColors.naturalDark());
		super.handleEvent(options);
	}
}
