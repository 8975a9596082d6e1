/*
 * A soft-palette theme whose palette follows the color mode: `handleEvent` installs a dark or
 * default palette, sets a fixed color, then defers to the base theme.
 */
package com.lanbevex.simplemind;

import unnamed.ColorPalette;
import unnamed.DarkColorPalette;
import unnamed.DefaultColorPalette;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class SoftPaletteSettings extends BaseTheme {
    public SoftPaletteSettings() {
        super(new DefaultColorPalette(), "system.soft-palette", ResourceIds.softPaletteTitle);
        setPrimaryValue(1);
        setModeFlags(0);

        StyleManager manager = StyleManager.getInstance();
        // The first event is applied at construction, so the palette matches the current mode from
        // the start.
        handleEvent(manager.getOptions());
    }

    /**
     * This constructor does not call `handleEvent`, so subclasses must call it themselves.
     */
    public SoftPaletteSettings(ColorPalette variantSource, String styleId, int titleStringId) {
        super(variantSource, styleId, titleStringId);
    }


    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        // A new palette object is created on every event, chosen by `isDarkMode`.
        if (options.isDarkMode())
            setOwner(new DarkColorPalette());
        else
            setOwner(new DefaultColorPalette());
        setColor(ThemeColors.naturalDark());

        // Delegates to the base theme last, after the palette and color are in place.
        super.handleEvent(options);
    }
}
