/*
 * Spring-levels theme that switches between the light and dark Spring palettes on each options
 * change, before the base theme applies the options. Its light and dark theme hooks adjust the
 * primary element's shape, line width and flag.
 */
package com.lanbevex.simplemind;

import unnamed.ResourceIds;
import unnamed.SpringDarkPalette;
import unnamed.SpringPalette;
import unnamed.ThemeColors;

public class SpringLevelsStyle extends BaseTheme {

    public SpringLevelsStyle() {
        super(new SpringPalette(), "system.spring-levels", ResourceIds.style_spring_levels);
        setPrimaryValue(2);
        setModeFlags(0);
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode())
            setOwner(new SpringDarkPalette());
        else
            setOwner(new SpringPalette());

        // Set after the palette switch and before super.handleEvent, so the base class applies it
        // along with the new palette.
        setColor(ThemeColors.naturalDark());
        super.handleEvent(options);
    }

    @Override
    public void applyLightTheme() {
        super.applyLightTheme();
        getPrimaryElement().setShape(2);
    }

    @Override
    public void applyDarkTheme() {
        super.applyDarkTheme();
        // Reads dark mode from StyleManager's current options, giving line width 1.5 in dark mode
        // and 0.25 otherwise.
        if (StyleManager.getInstance().getOptions().isDarkMode()) {
            getPrimaryElement().setLineWidth(1.5f);
        }
        else {
            getPrimaryElement().setLineWidth(0.25f);
        }
        getPrimaryElement().setShape(1);
        getPrimaryElement().setFlag(128, true);
    }
}
