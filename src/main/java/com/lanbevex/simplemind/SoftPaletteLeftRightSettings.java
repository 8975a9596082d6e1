package com.lanbevex.simplemind;

import unnamed.LightColorPalette;
import unnamed.ResourceIds;

public class SoftPaletteLeftRightSettings extends SoftPaletteSettings {
    public SoftPaletteLeftRightSettings() {
        super(new LightColorPalette(), "system.soft-palette-left-right", ResourceIds.softPaletteLeftRightTitle);
        setColorIndex(1);
        setVariant(0);
        setLayoutVariant(2);

        // Applies the current light or dark mode once at construction, so the palette matches
        // before any later event.
        handleEvent(StyleManager.getInstance().getOptions());
    }
}
