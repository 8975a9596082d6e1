/*
 * Gray-scale color scheme. The default constructor sets a gray palette, primary value and mode
 * flags, then applies the current StyleManager options. handleEvent reshapes the topic styles for
 * classic or non-classic mode before passing the options to the superclass.
 */
package com.lanbevex.simplemind;

import unnamed.ColorPalette;
import unnamed.GrayScalePalette;
import unnamed.ResourceIds;

public class GrayScaleStyle extends GrayScaleColorScheme {

    /**
     * Applies no options, so callers of this constructor run handleEvent themselves.
     */
    public GrayScaleStyle(ColorPalette rootStyle, String name, int titleId) {
        super(rootStyle, name, titleId);
    }

    public GrayScaleStyle () {
        super(new GrayScalePalette(), "system.gray-scale", ResourceIds.style_gray_scale);
        grayScale = false;
        setPrimaryValue(11);
        setModeFlags(3);
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent (StyleManager.ColorModeOptions options) {

        // Classic mode keeps one topic style with shape 11. Otherwise there are two: the first has
        // shape 1, line width 1.5 and flag 128, the second shape 11.
        if (options.isClassicStyles()) {
            getTopicStyles().setCount(1);
            getPrimaryElement().setShape(11);
            getPrimaryElement().setFlag(128, false);
            applyDefaultLayout();
        }
        else {
            getTopicStyles().setCount(2);
            StyleOverride styleOverride = getTopicStyles().getItem(0);
            styleOverride.setShape(1);
            styleOverride.setLineWidth(1.5f);
            styleOverride.setFlag(128, true);
            getTopicStyles().getItem(1).setShape(11);
            applyCompactLayout();
        }

        // Runs last, so the superclass sees the final topic-style setup.
        super.handleEvent(options);
    }
}
