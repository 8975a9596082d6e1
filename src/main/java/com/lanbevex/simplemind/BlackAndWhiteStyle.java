/*
 * Defines a built-in style entry with a fixed id and label that is restyled on every color-mode
 * event. The owner palette follows dark mode, the color is reset, and the primary layer's path cap
 * depends on the classic-styles option. The style manager is then told of the edit.
 */
package com.lanbevex.simplemind;

import unnamed.FeatureListConfig;
import unnamed.LightPalette;
import unnamed.ThemeColors;

public class BlackAndWhiteStyle extends TreeNodeItem {

    public BlackAndWhiteStyle() {
        super(new LightPalette(), "system.black-and-white", R.string.shading_black_and_white);
        setPrimaryValue(2);
        setModeFlags(0);
        // Applies the current options once, so a fresh instance already matches the active mode
        // before any event arrives.
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode())
            setOwner(new FeatureListConfig());
        else
            setOwner(new LightPalette());

        setColor(ThemeColors.naturalDark());
        if (options.isClassicStyles())
            getPrimaryLayer().setPathCap(0);
        else
            getPrimaryLayer().setPathCap(3);
        StyleManager.getInstance().notifyStyleEdited(this);
    }
}
