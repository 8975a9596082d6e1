/*
 * Applies a light or dark color scheme to match the shared StyleManager color mode, and reshapes
 * the first two topic style overrides in applyDarkTheme. The constructor passes the current
 * options through handleEvent, so the scheme matches the mode at creation, not just the light
 * scheme given to super.
 */
package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.DarkColorScheme;
import unnamed.LightColorScheme;
import unnamed.ResourceIds;
import unnamed.ThemeColors;

public class AquaLevelsTheme extends BaseTheme {

	public AquaLevelsTheme() {
		super(new LightColorScheme(), "system.aqua-levels", ResourceIds.theme_name_aqua_levels);
		setPrimaryValue(1);
		setModeFlags(0);
		
		handleEvent(StyleManager.getInstance().getOptions());
	}

	@Override
	public void handleEvent(StyleManager.ColorModeOptions event) {
		if(event.isDarkMode())
			setOwner(new DarkColorScheme());
		else
			setOwner(new LightColorScheme());
		// Set after the scheme is chosen on every mode change.
		setColor(ThemeColors.naturalDark());
		super.handleEvent(event);
	}
	
	@Override
	public void applyLightTheme() {
		super.applyLightTheme();
		StyleOverride topStyle = getTopicStyles().getItem(0);
		topStyle.setFlag(35, false); 
	}
	
	
	@Override
	public void applyDarkTheme() {
		// Sized to two entries before items 0 and 1 are read.
		getTopicStyles().setCount(2);
		StyleOverride topStyle = getTopicStyles().getItem(0);
		topStyle.setLineWidth(0.25f);
		topStyle.deselectIndex(Color.rgb(24, 103, 146));
		topStyle.setIndent(Color.rgb(18, 56, 76));
		// Rereads the global mode rather than taking it as an argument.
		if (!StyleManager.getInstance().getOptions().isDarkMode()) {
			topStyle.removeAt(-1);
			topStyle.setFlag(163, true);
		} else {
			topStyle.setFlag(161, true);
		}
		
		StyleOverride lowerLevel = getTopicStyles().getItem(1);
		lowerLevel.setShape(1);
		lowerLevel.setLineWidth(0.25f);
		lowerLevel.setFlag(128, true);
		StyleManager.getInstance().notifyStyleEdited(this);
	}	
}
