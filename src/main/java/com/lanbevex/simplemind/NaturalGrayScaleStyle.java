/*
 * Gray-scale style that also sets fill color 1; it calls handleEvent itself because the
 * three-argument constructor applies no options.
 */
package com.lanbevex.simplemind;

import unnamed.GrayScalePalette;
import unnamed.ResourceIds;

public class NaturalGrayScaleStyle extends GrayScaleStyle{

    public NaturalGrayScaleStyle () {
        super(new GrayScalePalette(), "system.natural-gray-scale", ResourceIds.style_natural_gray_scale);
        grayScale = false;
        setPrimaryValue(11);
        setModeFlags(3);
        setFillColor(1);
        handleEvent(StyleManager.getInstance().getOptions());
    }
}
