/*
 * Sets up a chart style that starts from the light theme and then re-applies its colour-mode
 * settings through handleEvent, both at construction and whenever options change. handleEvent
 * adjusts the primary element and line style, swaps the theme for the current mode, resets the
 * colour and finally notifies StyleManager.
 */
package com.lanbevex.simplemind;

import unnamed.DarkTheme;
import unnamed.LightTheme;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class BasicChartMap extends TreeNodeItem {
    public BasicChartMap() {
        super(new LightTheme(), "system.basic-chart", ResourceIds.basic_chart_title);
        StyleOverride primaryStyle = getPrimaryElement();
        primaryStyle.setShape(0);
        setModeFlags(3);
        getPrimaryLayer().setStrokeWidth(1);
        getPrimaryLayer().setPathType(1);
        getLineStyle().setStrokeWidth(1);
        getLineStyle().setPathType(1);
        // Applies the current colour options right away, so the theme passed to super is replaced
        // at once if dark mode is on.
        handleEvent(StyleManager.getInstance().getOptions());
    }

    @Override
    public void handleEvent(StyleManager.ColorModeOptions colorOptions) {
        StyleOverride style = getPrimaryElement();

        // Classic styles copy the primary layer's path cap onto the line style; otherwise scale,
        // line width and cap are fixed values, with the width chosen by dark mode.
        if (colorOptions.isClassicStyles()) {
            style.setFlag(136, false);
            LineStyle secondary = getLineStyle();
            secondary.setPathCap(getPrimaryLayer().getPathCap());
        } else {
            style.setScale(1.0f);
            if (colorOptions.isDarkMode()) {
                style.setLineWidth(0.25f);
            } else {
                style.setLineWidth(2.0f);
            }
            style.setFlag(136, true);
            getLineStyle().setPathCap(3);
        }

        // A new theme object is installed on every call, replacing whichever one was set before.
        if (colorOptions.isDarkMode()) {
            setOwner(new DarkTheme());
        } else {
            setOwner(new LightTheme());
        }

        setColor(ThemeColors.naturalDark());

        // Sent only after every change above, so listeners see the finished style.
        StyleManager.getInstance().notifyStyleEdited(this);
    }
}
