package com.lanbevex.simplemind;

import unnamed.BrightDarkTheme;
import unnamed.BrightLightTheme;
import unnamed.ResourceIds;

public class BrightPaletteTheme extends BaseTheme {
    public BrightPaletteTheme() {
        super(new BrightLightTheme(), "system.bright-palette", ResourceIds.bright_palette_style_name);
        setPrimaryValue(1);
        setModeFlags(0);
        applyColorMode(StyleManager.getInstance().getOptions());
    }

    @Override
    public void applyColorMode(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode()) {
            setTheme(new BrightDarkTheme());
        } else {
            setTheme(new BrightLightTheme());
        }
        setColor(DesktopAdDialog.getColor());
        // Called last, after the theme and colour above are set.
        super.applyColorMode(options);
    }

    @Override
    public void applyDarkTheme() {
        super.applyDarkTheme();

        // Applied after the base dark theme so these values replace whatever it set for the
        // primary element.
        getPrimaryElement().setOpacity(0.25F);
        getPrimaryElement().setFlag(1 << 7, true);
    }
}
