/*
 * A built-in theme built on yellow palettes. It switches to the dark or light palette according to
 * the colour-mode options and overrides the styles of the first two topic levels. The constructor
 * calls handleEvent with the current options, so the palette matches the mode from the start.
 */
package com.lanbevex.simplemind;

import unnamed.DarkYellowColorPalette;
import unnamed.TextIds;
import unnamed.ThemeColors;
import unnamed.YellowColorPalette;

public class GoldPaletteStyle extends BaseTheme
{
    public GoldPaletteStyle()
    {
        super(new YellowColorPalette(), "system.gold-palette", TextIds.str_gold_palette_style);

        setPrimaryValue(1);

        setModeFlags(0);

        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options)
    {
        // Each event replaces the palette object rather than adjusting it.
        if (options.isDarkMode())
            setOwner(new DarkYellowColorPalette());
        else
            setOwner(new YellowColorPalette());

        setColor(ThemeColors.naturalDark());

        // Refresh the style with the new color theme.
        super.handleEvent(options);
    }

    @Override
    public void applyDarkTheme()
    {
        super.applyDarkTheme();

        // Adjust the overrides of the first two levels.
        getTopicStyles().setCount(2);
        // The count is set to 2 first so that items 0 and 1 exist before they are changed.
        StyleOverride override = getTopicStyles().getItem(0);
        override.setShape(1);
        override.setLineWidth(1.5f);
        override.setFlag(128, true);

        override = getTopicStyles().getItem(1);
        override.setShape(1);

        // The second level uses 1.5 in dark mode but 0.25 in light mode; the first level always
        // uses 1.5.
        if (StyleManager.getInstance().getOptions().isDarkMode())
            override.setLineWidth(1.5f);
        else
            override.setLineWidth(0.25f);

        override.setFlag(128, true);
    }
}
