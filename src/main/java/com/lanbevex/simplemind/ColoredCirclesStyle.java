/*
 * A built-in style that fixes its drawing parameters once in the constructor and then picks its
 * palette and main color from the current light or dark mode. The constructor ends by calling
 * handleEvent, so the mode in effect at creation is applied at once. Each later mode change
 * repeats that choice and reports the style as edited to the style manager.
 */
package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.ColorPalette;
import unnamed.DarkColorScheme;
import unnamed.MaterialColors;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class ColoredCirclesStyle extends TreeNodeItem {
    public ColoredCirclesStyle() {
        super(new ColorPalette(), "system.colored-circles", ResourceIds.stylename_colored_circles);
        setPrimaryValue(4);
        getPrimaryElement().setLineWidth(0.5f);
        getPrimaryElement().setFlag(0x80, true);
        setModeFlags(9);
        setFillColor(0);
        getPrimaryLayer().setFlags(getPrimaryLayer().getFlags() | 0x20);
        getPrimaryLayer().setStrokeWidth(2.0f);
        setFlag(8, true);
        setPadding(Color.rgb(110, 110, 110));
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        // Dark mode swaps in a dark scheme with a silver-grey color; otherwise the default palette
        // and a dark natural color are restored.
        if (options.isDarkMode()) {
            setOwner(new DarkColorScheme());
            setColor(MaterialColors.GREY_SILVER);
        } else {
            setOwner(new ColorPalette());
            setColor(ThemeColors.naturalDark());
        }
        StyleManager.getInstance().notifyStyleEdited(this);
    }
}
