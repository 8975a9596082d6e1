package com.lanbevex.simplemind;

import android.graphics.Color;

import unnamed.DarkColorScheme;
import unnamed.LightColorScheme;
import unnamed.ResourceIds;

public class AquaLevelsTheme extends BaseTheme {

	/**
	 * Starts from the light scheme, then applies the current display mode right away so the theme
	 * matches it from construction.
	 */
	public AquaLevelsTheme() {
		super(new LightColorScheme(), "system.aqua-levels", ResourceIds.theme_name_aqua_levels);
		setConnectorStyle(1);
		setLayoutStyle(0);
		
		handleEvent(DisplaySettings.getInstance().getOptions());
	}

	@Override
	public void handleEvent(DisplaySettings.ColorModeOptions event) {
		// The color scheme is swapped before defaults are applied and before the base handler
		// runs, so both see the new scheme.
		if(event.isDarkMode())
			setColorScheme(new DarkColorScheme());
		else
			setColorScheme(new LightColorScheme());
		applyDefaults(DesktopAdDialog.getDefaults());
		super.handleEvent(event);
	}
	
	@Override
	public void applyLightTheme() {
		super.applyLightTheme();
		StyleOverride topStyle = getStyles().getLevelStyle(0);
		topStyle.setFlag(35, false); 
	}
	
	
	@Override
	public void applyDarkTheme() {
		getStyles().setLevelCount(2);
		StyleOverride topStyle = getStyles().getLevelStyle(0);
		topStyle.setLineWidth(0.25f);
		topStyle.setColorOverride(Color.rgb(24, 103, 146));
		topStyle.setBorderColor(Color.rgb(18, 56, 76));
		if (!DisplaySettings.getInstance().getOptions().isDarkMode()) {
			// -1 is opaque white as an Android color int.
			topStyle.setTextColor(-1);
			topStyle.setFlag(163, true);
		} else {
			topStyle.setFlag(161, true);
		}
		
		StyleOverride lowerLevel = getStyles().getLevelStyle(1);
		lowerLevel.setShape(1);
		lowerLevel.setLineWidth(0.25f);
		lowerLevel.setFlag(128, true);
		refreshStyles();
	}	
}
