/*
 * A soft-palette theme variant with primary value 1, mode flags 0 and fill color 2, set before the
 * current color mode is applied.
 */
package com.lanbevex.simplemind;

import unnamed.DefaultColorPalette;
import unnamed.ResourceIds;

public class SoftPaletteLeftRightSettings extends SoftPaletteSettings {
    public SoftPaletteLeftRightSettings() {
        super(new DefaultColorPalette(), "system.soft-palette-left-right", ResourceIds.softPaletteLeftRightTitle);
        setPrimaryValue(1);
        setModeFlags(0);
        setFillColor(2);

        // The protected-style constructor skips `handleEvent`, so it is called here, after the
        // values are set.
        handleEvent(StyleManager.getInstance().getOptions());
    }
}
