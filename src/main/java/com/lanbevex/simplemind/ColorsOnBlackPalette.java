package com.lanbevex.simplemind;

import unnamed.ResourceIds;
import unnamed.ThemeData;

public class ColorsOnBlackPalette extends BaseTheme {

	public ColorsOnBlackPalette() {
		super(new ThemeData(), "system.colors-on-black-palette", ResourceIds.colors_on_black_palette);

		setColorMode(1);
		setNodeStyle(0);
		setTextColor(-1);

		setOptions(StyleManager.getInstance().getOptions());
	}

	@Override
	public void applyDarkTheme() {
		// The dark variant sets line width 1.5 and alpha 0x80, about half of 0xFF.
		getMainStyle().setLineWidth(1.5f);
		getMainStyle().setAlpha(0x80, true);
		applyChanges();
	}
}
