/*
 * A built-in theme that sets its primary value, mode flags and color, then syncs with the current
 * StyleManager options; its dark variant widens the primary element's line and reports the edit.
 */
package com.lanbevex.simplemind;

import unnamed.ResourceIds;
import unnamed.ThemeData;

public class ColorsOnBlackPalette extends BaseTheme {

	public ColorsOnBlackPalette() {
		super(new ThemeData(), "system.colors-on-black-palette", ResourceIds.colors_on_black_palette);

		setPrimaryValue(1);
		setModeFlags(0);
		setColor(-1);

		handleEvent(StyleManager.getInstance().getOptions());
	}

	@Override
	public void applyDarkTheme() {
		getPrimaryElement().setLineWidth(1.5f);
		getPrimaryElement().setFlag(0x80, true);
		StyleManager.getInstance().notifyStyleEdited(this);
	}
}
