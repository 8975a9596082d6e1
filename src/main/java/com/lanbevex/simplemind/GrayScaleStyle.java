package com.lanbevex.simplemind;

import unnamed.ColorPalette;
import unnamed.GrayScalePalette;
import unnamed.ResourceIds;

public class GrayScaleStyle extends GrayScaleColorScheme {

    public GrayScaleStyle(ColorPalette rootStyle, String name, int titleId) {
        super(rootStyle, name, titleId);
    }

    /**
     * Options are applied at construction so the overrides match the current mode straight away.
     */
    public GrayScaleStyle () {
        super(new GrayScalePalette(), "system.gray-scale", ResourceIds.style_gray_scale);
        grayScale = false;
        setDefaultLineStyle(11);
        setDefaultTexture(3);
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent (StyleManager.ColorModeOptions options) {

        // Classic mode uses one level override. Modern mode uses two: level 0 gets line style 1,
        // width 1.5 and option 128, and level 1 gets line style 11. The base handling runs after
        // these are set.
        if (options.isClassicStyles()) {
            getLevelOverrides().setLevelCount(1);
            getRootOverride().setLineStyle(11);
            getRootOverride().setOption(128, false);
            applyClassicLayout();
        }
        else {
            getLevelOverrides().setLevelCount(2);
            StyleOverride styleOverride = getLevelOverrides().getLevel(0);
            styleOverride.setLineStyle(1);
            styleOverride.setLineWidth(1.5f);
            styleOverride.setOption(128, true);
            getLevelOverrides().getLevel(1).setLineStyle(11);
            applyModernLayout();
        }

        super.handleEvent(options);
    }
}
