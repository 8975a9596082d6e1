/*
 * Style that picks a bright dark or bright light owner from the colour-mode options, then passes
 * the options to the base handler. Its dark-theme step gives the primary element a 0.25 line width
 * and flag bit 7.
 */
package com.lanbevex.simplemind;

import unnamed.BrightDarkTheme;
import unnamed.BrightLightTheme;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class BrightPaletteTheme extends BaseTheme {
    public BrightPaletteTheme() {
        super(new BrightLightTheme(), "system.bright-palette", ResourceIds.bright_palette_style_name);
        setPrimaryValue(1);
        setModeFlags(0);
        // Called at the end of the constructor, so the first owner already matches the current
        // mode.
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode()) {
            setOwner(new BrightDarkTheme());
        } else {
            setOwner(new BrightLightTheme());
        }
        setColor(ThemeColors.naturalDark());
        super.handleEvent(options);
    }

    @Override
    public void applyDarkTheme() {
        super.applyDarkTheme();

        // Set after super, so these values win over any the base dark setup puts on the primary
        // element.
        getPrimaryElement().setLineWidth(0.25F);
        getPrimaryElement().setFlag(1 << 7, true);
    }
}
