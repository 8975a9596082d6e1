/*
 * A built-in style whose constructor sets fixed base values and then calls handleEvent with the
 * current color mode options. handleEvent picks the dark or default item id set, sets the color,
 * sets up the topic style overrides for classic or non-classic mode, and then reports the edit to
 * the style manager.
 */
package com.lanbevex.simplemind;

import unnamed.DarkItemIds;
import unnamed.DefaultItemIds;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class NaturalMaterialColorsStyle extends TreeNodeItem {

	public NaturalMaterialColorsStyle() {
		super(new DefaultItemIds(), "system.natural-material-colors", ResourceIds.natural_material_colors_style);

		setPrimaryValue(11);
		setModeFlags(9);
		setFillColor(1);
		// ORs 0x20 into the existing flags so the other bits are kept.
		getPrimaryLayer().setFlags(getPrimaryLayer().getFlags() | 0x20);
		getPrimaryLayer().setStrokeWidth(2.0f);
		
		// Applies the current color mode right away, so a new instance already has its palette and
		// topic overrides.
		handleEvent(StyleManager.getInstance().getOptions());
	}

	@Override
	public void handleEvent(StyleManager.ColorModeOptions colorModeOptions) {
		// Pick the palette for the current color mode
		if (colorModeOptions.isDarkMode())
			setOwner(new DarkItemIds());
		else
			setOwner(new DefaultItemIds());
		setColor(ThemeColors.naturalDark());
		
		// Classic mode uses one override with flag 128 cleared. The other mode uses two overrides,
		// and only the first sets flag 128.
		if (colorModeOptions.isClassicStyles()) {
			getTopicStyles().setCount(1);

			StyleOverride styleOverride = getTopicStyles().getItem(0);
			styleOverride.setShape(11);
			styleOverride.setFlag(128, false);
		} else {
			getTopicStyles().setCount(2);

			StyleOverride styleOverride0 = getTopicStyles().getItem(0);
			styleOverride0.setShape(1);
			styleOverride0.setLineWidth(3.0f);
			styleOverride0.setFlag(128, true);

			StyleOverride styleOverride1 = getTopicStyles().getItem(1);
			styleOverride1.setShape(11);
			styleOverride1.setLineWidth(0.0f);
			styleOverride1.setFlag(128, false);
		}
		// Notifies only after every change above, so listeners see the finished style.
		StyleManager.getInstance().notifyStyleEdited(this);
	}

}
