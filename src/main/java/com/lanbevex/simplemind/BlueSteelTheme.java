package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.DarkTheme;
import unnamed.LightTheme;
import unnamed.ResourceIds;

public class BlueSteelTheme extends TreeNodeItem {
    public BlueSteelTheme() {
        super(new LightTheme(), "system.blue-steel", ResourceIds.blue_steel_style_name);
        setPrimaryValue(1);
        getPrimaryElement().setFlag(1 << 7, true);
        getPrimaryElement().setOpacity(0.0F);
        setModeFlags(3);
        setFlag(1 << 3, true);
        setBorderColor(Color.rgb(120, 130, 180));
        // Runs last so the colour mode is applied on top of the flags and border set above.
        applyColorMode(StyleManager.getInstance().getOptions());
    }

    @Override
    public void applyColorMode(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode()) {
            setTheme(new DarkTheme());
        } else {
            setTheme(new LightTheme());
        }
        setColor(DesktopAdDialog.getColor());
        if (options.isClassicStyles()) {
            applyDefaultLayout();
        } else {
            applyCompactLayout();
        }
        // Listeners are notified only after theme, colour and layout are all in place.
        StyleManager.getInstance().notifyStyleEdited(this);
    }
}
