/*
 * Builds a fixed style whose owner theme follows the app's colour mode. The constructor sets its
 * values and flags, then calls handleEvent with the StyleManager singleton's current options.
 * handleEvent swaps the owner between dark and light, re-applies the default or compact layout,
 * and reports the edit back to the StyleManager.
 */
package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.DarkTheme;
import unnamed.LightTheme;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class BlueSteelTheme extends TreeNodeItem {
    public BlueSteelTheme() {
        super(new LightTheme(), "system.blue-steel", ResourceIds.blue_steel_style_name);
        setPrimaryValue(1);
        getPrimaryElement().setFlag(1 << 7, true);
        getPrimaryElement().setLineWidth(0.0F);
        setModeFlags(3);
        setFlag(1 << 3, true);
        setPadding(Color.rgb(120, 130, 180));
        // Runs last, so the owner and layout chosen from the current options replace the
        // LightTheme handed to super.
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode()) {
            setOwner(new DarkTheme());
        } else {
            setOwner(new LightTheme());
        }
        setColor(ThemeColors.naturalDark());
        if (options.isClassicStyles()) {
            applyDefaultLayout();
        } else {
            applyCompactLayout();
        }
        // Runs after every change, so listeners see the new owner and layout together.
        StyleManager.getInstance().notifyStyleEdited(this);
    }
}
