package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.ColorPalette;
import unnamed.DarkColorScheme;
import unnamed.MaterialColors;
import unnamed.ResourceIds;

/**
 * Built-in style registered as "system.colored-circles". The constructor ends by applying the
 * current color mode, so a new instance already matches it.
 */
public class ColoredCirclesStyle extends TreeNodeItem {
    public ColoredCirclesStyle() {
        super(new ColorPalette(), "system.colored-circles", ResourceIds.stylename_colored_circles);
        setPrimaryValue(4);
        getPrimaryElement().setWidthScale(0.5f);
        getPrimaryElement().setAlphaValue(0x80, true);
        setModeFlags(9);
        setLayerIndex(0);
        getPrimaryLayer().setFlags(getPrimaryLayer().getFlags() | 0x20);
        getPrimaryLayer().setLineWidth(2.0f);
        setLevelFlag(8, true);
        setBorderColor(Color.rgb(110, 110, 110));
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        if (options.isDarkMode()) {
            setOwner(new DarkColorScheme());
            setColor(MaterialColors.GREY_SILVER);
        } else {
            setOwner(new ColorPalette());
            setColor(DesktopAdDialog.getDefaultColor());
        }
        StyleManager.getInstance().notifyStyleEdited(this);
    }
}
