package com.lanbevex.simplemind;

import unnamed.ResourceIds;
import unnamed.SpringDarkPalette;
import unnamed.SpringPalette;

public class SpringLevelsStyle extends BaseTheme {

    public SpringLevelsStyle() {
        super(new SpringPalette(), "system.spring-levels", ResourceIds.style_spring_levels);
        setDefaultLineStyle(2);
        setDefaultTexture(0);
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        // The palette is chosen from the dark-mode option on every event, before the defaults and
        // the base handling.
        if (options.isDarkMode())
            setPalette(new SpringDarkPalette());
        else
            setPalette(new SpringPalette());

        setDefaults(DesktopAdDialog.getDefault());
        super.handleEvent(options);
    }

    @Override
    public void applyLightTheme() {
        super.applyLightTheme();
        getRootOverride().setLineStyle(2);
    }

    @Override
    public void applyDarkTheme() {
        super.applyDarkTheme();
        // Line width follows the current dark-mode option: 1.5 when dark, 0.25 otherwise. Line
        // style 1 and option 128 are set either way.
        if (StyleManager.getInstance().getOptions().isDarkMode()) {
            getRootOverride().setLineWidth(1.5f);
        }
        else {
            getRootOverride().setLineWidth(0.25f);
        }
        getRootOverride().setLineStyle(1);
        getRootOverride().setOption(128, true);
    }
}
