package com.lanbevex.simplemind;

import unnamed.ColorPalette;

/**
 * A built-in style with a layout for each kind of styles: the classic one (applyLightTheme) and the
 * modern one (applyDarkTheme), applied on every colour-mode change.
 */
public class BaseTheme extends TreeNodeItem {

	public BaseTheme(ColorPalette owner, String text, int resourceId) {
		super(owner, text, resourceId);
	}

	@Override
	public void handleEvent(StyleManager.ColorModeOptions options) {
		if (options.isClassicStyles())
			applyLightTheme();
		else
			applyDarkTheme();
		StyleManager.getInstance().notifyStyleEdited(this);
	}

	/**
	 * Classic: one topic level and the default layout.
	 */
	public void applyLightTheme() {
		getTopicStyles().setCount(1);
		applyDefaultLayout();
	}

	public void applyDarkTheme() {
		applyCompactLayout();
	}
}
