package com.lanbevex.simplemind;

import unnamed.DarkYellowColorPalette;
import unnamed.TextIds;
import unnamed.YellowColorPalette;

/**
 * Gold theme whose yellow palette is swapped for a dark variant in dark mode.
 */
public class GoldPaletteStyle extends BaseTheme
{
    public GoldPaletteStyle()
    {
        super(new YellowColorPalette(), "system.gold-palette", TextIds.str_gold_palette_style);

        setTopicCompactionType(1);

        setTextPlacement(0);

        // Applies the current color mode at once, so a new instance starts with the matching
        // palette.
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options)
    {
        if (options.isDarkMode())
            setColorPalette(new DarkYellowColorPalette());
        else
            setColorPalette(new YellowColorPalette());

        // The palette and link setting must be set before the base class refreshes the style.
        setLinkSetting(DesktopAdDialog.getLinkSetting());

        // Refresh the style with the new color theme.
        super.handleEvent(options);
    }

    @Override
    public void applyDarkTheme()
    {
        super.applyDarkTheme();

        // Adjust the overrides of the first two levels.
        getLevelStyles().setLevelCount(2);
        StyleOverride override = getLevelStyles().getLevel(0);
        override.setBorderStyle(1);
        override.setBorderWidth(1.5f);
        override.setFlag(128, true);

        override = getLevelStyles().getLevel(1);
        override.setBorderStyle(1);

        if (StyleManager.getInstance().getOptions().isDarkMode())
            override.setBorderWidth(1.5f);
        else
            override.setBorderWidth(0.25f);

        override.setFlag(128, true);
    }
}
