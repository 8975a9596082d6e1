/*
 * Builds a fixed dark style item from its ids, key and name resource, sets its base values, and
 * thickens the primary layer's stroke. Its topic layers are rebuilt from the current color-mode
 * options in the constructor and again whenever handleEvent is called; each rebuild tells
 * StyleManager that this style was edited.
 */
package com.lanbevex.simplemind;

import unnamed.DarkItemIds;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class NaturalDarkColorsTheme extends TreeNodeItem {

    public NaturalDarkColorsTheme() {
        super(new DarkItemIds(), "system.natural-material-colors.dark", ResourceIds.system_style_natural_material_colors_dark);
        setPrimaryValue(11);
        setModeFlags(9);
        setFillColor(1);
        setColor(ThemeColors.naturalDark());

        // ORs in one bit, so flags already set on the primary layer are kept.
        getPrimaryLayer().setFlags(getPrimaryLayer().getFlags() | 0x20);
        getPrimaryLayer().setStrokeWidth(2.0f);

        handleEvent(StyleManager.getInstance().getOptions());
    }


    @Override
    public void handleEvent(StyleManager.ColorModeOptions options) {
        // Classic styles use one topic layer. Otherwise there are two: the first has a 3.0 line
        // width and flag 128 set, the second has zero line width and the flag cleared.
        if (options.isClassicStyles()) {
            getTopicStyles().setCount(1);

            StyleOverride topicLayer = getTopicStyles().getItem(0);
            topicLayer.setShape(11);
            topicLayer.setFlag(128, false);
        } else {
            getTopicStyles().setCount(2);

            StyleOverride highlightLayer = getTopicStyles().getItem(0);
            highlightLayer.setShape(1);
            highlightLayer.setLineWidth(3.0f);
            highlightLayer.setFlag(128, true);

            StyleOverride topicLayer = getTopicStyles().getItem(1);
            topicLayer.setShape(11);
            topicLayer.setLineWidth(0.0f);
            topicLayer.setFlag(128, false);
        }

        StyleManager.getInstance().notifyStyleEdited(this);
    }

}
