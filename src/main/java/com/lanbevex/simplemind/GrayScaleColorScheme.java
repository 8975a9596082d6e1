/*
 * A style item whose palette follows the dark-mode setting. Each handleEvent call picks one of
 * four palettes from dark mode and the grayScale flag, sets the color, and reports the style as
 * edited to StyleManager.
 */
package com.lanbevex.simplemind;

import unnamed.ColorPalette;
import unnamed.DarkGrayScalePalette;
import unnamed.DustScratchesPattern;
import unnamed.FeatureListConfig;
import unnamed.LightPalette;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class GrayScaleColorScheme extends TreeNodeItem {
    public boolean grayScale;

    public GrayScaleColorScheme() {
        super(new LightPalette(), "system.compact-gray-scale",
                ResourceIds.style_compact_gray_scale);

        this.setPrimaryValue(11);
        this.setModeFlags(3);
        // grayScale still has its default false value here, so this first call picks
        // FeatureListConfig in dark mode or LightPalette in light mode.
        this.handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        boolean grayScale = this.grayScale;

        // Dark mode picks DarkGrayScalePalette when grayScale is set, or FeatureListConfig
        // otherwise. Light mode picks DustScratchesPattern or LightPalette.
        if(options.isDarkMode())
            this.setOwner(grayScale ? new DarkGrayScalePalette() : new FeatureListConfig());
        else
            this.setOwner(grayScale ? new DustScratchesPattern() : new LightPalette());
        this.setColor(ThemeColors.naturalDark());
        StyleManager.getInstance().notifyStyleEdited(this);
    }

    public GrayScaleColorScheme(ColorPalette owner, String id, int nameId) {
        super(owner, id, nameId);
    }
}
