/*
 * Holds the app-wide style state: the default text styles, the list of themes and their user
 * order, layout defaults, scale factors and display toggles. A single instance lives in a static
 * field. The constructor sets defaults, then loadPreferences overrides them from the
 * "StyleOptions" shared preferences and addDefaultStyles fills the theme list. Setters compare the
 * new value, store it, save every option through saveOptions and notify the registered
 * StyleListeners. The theme order is kept in a private text file with one label per line, and
 * ColorModeOptions pushes color changes to every theme through applyOptionsToStyles.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AppFiles;
import unnamed.MarkupParser;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TextStyle;

public final class StyleManager {
	/**
	 * Callbacks raised by StyleManager: the three style-change callbacks come from
	 * notifyStyleChanged, onScaleChanged from setEditorScaleFactor, onMarkdownChanged from
	 * setMarkdownEnabled, onStyleEdited from notifyListeners and onLayoutChanged from
	 * notifyLayoutChanged.
	 */
	static public interface StyleListener {
		void onStyleChanged();
		
		void onScaleChanged();

		void onTextStyleChanged();

		void onOutlineStyleChanged();

		void onMarkdownChanged();

		void onStyleEdited(TreeNodeItem styleItem, StyleChangeType changeType);

		void onLayoutChanged();

	}

	/**
	 * Empty bodies for every callback, so a listener can override only the ones it needs.
	 */
	static public class StyleListenerAdapter implements StyleListener {

		@Override
		public void onStyleChanged() {
		}

		@Override
		public void onScaleChanged() {
		}

		@Override
		public void onTextStyleChanged() {

		}

		@Override
		public void onOutlineStyleChanged() {
		}

		@Override
		public void onMarkdownChanged() {

		}

		@Override
		public void onStyleEdited(TreeNodeItem styleItem, StyleChangeType changeType) {
		}

		@Override
		public void onLayoutChanged() {
		}

	}

    /**
     * Color options for the themes. The color mode and the classic-styles flag are stored in the
     * same "StyleOptions" preferences, while darkMode is derived from the mode and never saved.
     */
    static public class ColorModeOptions {

        @SuppressWarnings("unused")
		public enum ColorMode {
            Automatic,
            Light,
            Dark,
        }

        public boolean darkMode;

        public boolean classicStyles = false;

        public ColorMode colorMode = ColorMode.Automatic;

        public ColorMode getColorMode() {
            return colorMode;
        }

        /**
         * Writes only the two color keys. Without an application context nothing is stored.
         * apply() commits asynchronously.
         */
        public void saveOptions() {
            Context context = MainApplication.getAppContext();
            if (context == null)
                return;
            SharedPreferences customSharedPreference = context.getSharedPreferences("StyleOptions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = customSharedPreference.edit();
            editor.putBoolean("UseClassicStyles", classicStyles);
            editor.putString("ColorMode", colorMode.name());
            editor.apply();
        }

        /**
         * The stored name is compared against each constant with StringUtils.sameText. An
         * unrecognised name matches nothing and leaves colorMode unchanged instead of throwing as
         * valueOf would.
         */
        public void loadOptions(Context context) {
            if (context != null) {
				SharedPreferences prefs = context.getSharedPreferences("StyleOptions", Context.MODE_PRIVATE);
				classicStyles = prefs.getBoolean("UseClassicStyles", classicStyles);
				String colorModeName = prefs.getString("ColorMode", colorMode.name());
				for (ColorMode curMode : ColorMode.values()) {
					if (StringUtils.sameText(curMode.name(), colorModeName)) {
						colorMode = curMode;
						break;
					}
				}
			}
        }

        /**
         * darkMode is recomputed before saving, so the themes are updated through setDarkMode as
         * soon as the mode changes.
         */
        public void setColorMode(ColorMode newColorMode) {
            if (colorMode != newColorMode) {
                colorMode = newColorMode;
                updateDarkMode(MainApplication.getAppResources());
                saveOptions();
            }
        }

        /**
         * Loads the stored mode first, so that updateDarkMode works from the saved choice instead
         * of the field default.
         */
        public ColorModeOptions(Context context) {
            loadOptions(context);
            updateDarkMode(MainApplication.getAppResources());
        }

		/**
		 * Reapplies the options to every theme before persisting.
		 */
		public void setClassicStyles(boolean useClassicStyles) {
            if (classicStyles != useClassicStyles) {
                classicStyles = useClassicStyles;
                applyOptions(StyleManager.getInstance());
                saveOptions();
            }
        }

        /**
         * Not persisted: the value is re-derived from colorMode on construction and on each mode
         * change. shareStyles sets it temporarily and then restores it.
         */
        public void setDarkMode(boolean newDarkMode) {
            if (darkMode != newDarkMode) {
                darkMode = newDarkMode;
                applyOptions(StyleManager.getInstance());
            }
        }

        public void updateDarkMode(Resources resources) {
            switch (colorMode) {
                case Automatic:
                    // A night-mode value that is neither YES nor NO (undefined) leaves darkMode as
                    // it is.
                    switch (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            this.setDarkMode(true);
                            break;
                        case Configuration.UI_MODE_NIGHT_NO:
                            this.setDarkMode(false);
                            break;
                    }
                    break;
                case Light:
                    this.setDarkMode(false);
                    break;
                case Dark:
                    this.setDarkMode(true);
                    break;
            }
        }

		public boolean isClassicStyles() {
            return classicStyles;
        }

        public boolean isDarkMode() {
            return darkMode;
        }
    }

    /**
     * Passed to onStyleEdited: Added by addStyle, Changed by notifyStyleEdited and Removed by
     * removeStyle.
     */
    static public enum StyleChangeType {

        Added,

        Changed,

        Removed,
    }

    public static StyleManager instance;
    /**
     * Builds the manager only once. A later call with a different context is ignored.
     */
    public static void initialize(Context context) {
        if (instance == null)
            instance = new StyleManager(context);
    }
    /**
     * Falls back to a manager built without a context. That manager logs a warning and turns
     * adjustable relation paths on instead of deciding from the display size.
     */
    public static StyleManager getInstance() {
        if (instance == null) {
            instance = new StyleManager(null);
        }
        return instance;
    }

    /**
     * These defaults stay in place unless loadPreferences finds a stored LayoutMode under the
     * matching prefix.
     */
    public ArrangementStyle newMapLayout = new ArrangementStyle(MindNode.LayoutType.Horizontal);
    public ArrangementStyle importLayout = new ArrangementStyle(MindNode.LayoutType.Horizontal);
    public ArrangementStyle centralLayout = new ArrangementStyle(MindNode.LayoutType.ParentDefined);

    public ArrangementStyle getNewMapLayout() {
        return newMapLayout;
    }
    public ArrangementStyle getImportLayout() {
        return importLayout;
    }

    public ArrangementStyle getCentralLayout() {
        return centralLayout;
    }

    public boolean hasHideTool;

    public boolean hasResizeTool;

    public boolean adjustableRelationPaths;

    public boolean applyDefaultWordWrap;

    /**
     * setEditorScaleFactor clamps this to 0.5..2.0, but loadPreferences assigns the stored value
     * without clamping.
     */
    public float editorScaleFactor;

    /**
     * Kept within 0.0..0.6 by setReadOnlyScaleFactor; the constructor default of 0.5 lies inside
     * that range.
     */
    public float readOnlyScaleFactor;

    /**
     * Every theme in insertion order. findStyle, indexOfStyle and applyOptionsToStyles search or
     * walk this list.
     */
    public final ArrayList<TreeNodeItem> allStyles;

    /**
     * The same themes in the user's display order. loadStyleOrder rebuilds it, and moveStyle and
     * saveStyleOrder persist it.
     */
    public final ArrayList<TreeNodeItem> orderedStyles;

	/**
	 * Per-level topic defaults: getStyleForLevel maps level 0 to main, 1 to sub and any other
	 * level to central.
	 */
	public final TextStyle mainTopicStyle;
	public final TextStyle subTopicStyle;
	public final TextStyle centralTopicStyle;
	public final TextStyle captionStyle;

	public final TextStyle textStyle;
	/**
	 * relationStyle and connectionStyle have suppressUpdates set. Like captionStyle, neither is
	 * loaded, saved or reset with the preferences.
	 */
	public final TextStyle relationStyle;
	public final TextStyle connectionStyle;

    public final TextStyle outlineStyle;

    /**
     * addListener skips duplicates and null, and the static removeListener removes entries through
     * the shared instance.
     */
    public final ArrayList<StyleListener> listeners;

    public final ColorModeOptions options;

    public boolean hardwareRendering;

    public boolean immersiveFullScreenMode;

    /**
     * True when Build.DEVICE ends in "_cheets" or starts with "cheets_" with at least one more
     * character. For example, "eve_cheets" matches, while "cheets" alone does not, because
     * matches() needs the whole string to fit.
     */
    public static boolean isChromeOsDevice() {
		boolean ret = false;

		String dev = Build.DEVICE;
		if ( dev != null ) {
			ret = dev.matches(".+_cheets|cheets_.+");
		}

		return ret;
	}

	/**
	 * Either of the two system features, or the device-name check, counts as support.
	 */
	public static boolean hasArcSupport(Context context) {
		PackageManager packageManager = context.getPackageManager();

		return packageManager.hasSystemFeature("org.chromium.arc")
				|| packageManager.hasSystemFeature("org.chromium.arc.device_management")
				|| isChromeOsDevice();
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isHardwareRendering() {
		return hardwareRendering;
	}

	public boolean isImmersiveFullScreenMode() {
		return immersiveFullScreenMode;
	}

    /**
     * Returns null when no LayoutMode is stored under the prefix, so the caller keeps its default.
     * For prefix "Import." it reads "Import.LayoutMode", "Import.LayoutDirection" and
     * "Import.LayoutFlow". The parsers are given the parsed type's placementFor and orderingFor as
     * defaults for the other two keys.
     */
    public ArrangementStyle loadLayout(SharedPreferences prefs, String prefix) {
        ArrangementStyle layout = null;
        String layoutTypeString = prefs.getString(prefix+"LayoutMode", null);
        if (!StringUtils.isEmpty(layoutTypeString)) {
            MindNode.LayoutType layoutType = TextValueConverter.parseLayoutType(layoutTypeString);
            MindNode.BranchPlacement placement = TextValueConverter.parseOrientation(prefs.getString(prefix+"LayoutDirection", null), ArrangementStyle.placementFor(layoutType));
            MindNode.BranchDirection ordering = TextValueConverter.parseDirection(prefs.getString(prefix+"LayoutFlow", null), ArrangementStyle.orderingFor(layoutType));
            layout = new ArrangementStyle(layoutType, placement, ordering);
        }
        return layout;
    }

    /**
     * Each stored value defaults to the current field, so keys that were never written keep the
     * constructor defaults. Values are set straight into their fields, as a setter's save would
     * write the defaults of the keys not read yet over them; only the last goes through its setter.
     */
    public void loadPreferences() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("StyleOptions", Context.MODE_PRIVATE);
		// Only these five text styles read from the preferences. The caption, relation and
		// connection styles keep their constructor values.
		getMainTopicStyle().load(prefs);
		getSubTopicStyle().load(prefs);
		getCentralStyle().load(prefs);
		getTextStyle().load(prefs);
		getOutlineStyle().load(prefs);

		hasHideTool = prefs.getBoolean("TopicHasHideTool", hasHideTool);
		hasResizeTool = prefs.getBoolean("TopicHasResizeTool", hasResizeTool);
		adjustableRelationPaths = prefs.getBoolean("AdjustableRelationPaths", adjustableRelationPaths);
		applyDefaultWordWrap = prefs.getBoolean("ApplyDefaultWordWrap", applyDefaultWordWrap);
		hardwareRendering = prefs.getBoolean("HardwareRendering", hardwareRendering);
		immersiveFullScreenMode = prefs.getBoolean("immersiveFullScreenMode", immersiveFullScreenMode);
		// These three settings go into static fields of other classes, so they apply app-wide. The
		// stored "centerConnectedCentralThemes" value is the inverse of
		// DesignElement.hasDefaultFlag: a stored true clears the flag.
		DesignElement.hasDefaultFlag = !prefs.getBoolean("centerConnectedCentralThemes", isCenterConnectedCentralThemes());
		MarkupParser.parsingEnabled = prefs.getBoolean("MarkDownSyntaxEnabled", isMarkdownEnabled());
		TextStyleOverride.useDefaults = prefs.getBoolean("autoTextAlignment", isAutoTextAlignment());
        ArrangementStyle savedLayout = loadLayout(prefs, "NewMindMap.");
        if (savedLayout != null) {
            newMapLayout = savedLayout;
        }
        savedLayout = loadLayout(prefs, "Import.");
        if (savedLayout != null) {
            importLayout = savedLayout;
        }
        savedLayout = loadLayout(prefs, "CentralTheme.");
        if (savedLayout != null) {
            centralLayout = savedLayout;
        }

        editorScaleFactor = prefs.getFloat("EditorScaleFactor", editorScaleFactor);
        // The setter clamps the stored value and saves only if the clamped value differs. For
        // example, a stored 0.8 becomes 0.6 and is written back.
        setReadOnlyScaleFactor(prefs.getFloat("ReadOnlyScaleFactor", readOnlyScaleFactor));
    }

	/**
	 * Labels from the order file are matched exactly against allStyles, and unknown labels are
	 * skipped. Any read failure, such as a missing file, is ignored. If nothing matched, the order
	 * falls back to allStyles. Otherwise, themes absent from the file are appended in allStyles
	 * order, so no theme is left out. allStyles must already be filled, or the result is empty.
	 */
	public void loadStyleOrder() {
		orderedStyles.clear();

		try {
			FileInputStream inputStream = AppFiles.getInstance().openPrivateInput("ordered-stylesheets.txt");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line;
				int styleIndex;
				for ( line = reader.readLine() ; line != null ; line = reader.readLine() ) {
					styleIndex = indexOfStyle(line);
					if ( styleIndex != -1 ) {
						orderedStyles.add(allStyles.get(styleIndex));
					}
				}
			} finally {
				inputStream.close();
			}

		} catch (Exception e) {
			// Ignore errors...
		}
		if ( orderedStyles.isEmpty() ) {
			orderedStyles.addAll(allStyles);
		} else {
			for ( TreeNodeItem style : allStyles ) {
				if ( ! orderedStyles.contains(style) ) {
					orderedStyles.add(style);
				}
			}
		}
	}

    /**
     * The order of steps matters: defaults are set first, then overridden by loadPreferences, and
     * only then are the themes added.
     */
    public StyleManager(Context context) {
        // Assigned first, because building the options below can reach getInstance() through
        // setDarkMode and applyOptions. Without this, getInstance would construct a second
        // manager. allStyles already exists by then, so applyOptionsToStyles walks an empty list.
        instance = this;
        allStyles = new ArrayList<>();
		orderedStyles = new ArrayList<>();
        listeners = new ArrayList<>();

        options = new ColorModeOptions(context);

        mainTopicStyle = new TextStyle(0);
        subTopicStyle = new TextStyle(1);
        centralTopicStyle = new TextStyle(2);
		captionStyle = new TextStyle(2);
		captionStyle.setFontSize(12.0f);
		textStyle = new TextStyle(2);
		textStyle.keySuffix = "_text";
		outlineStyle = new OutlineStyle();
		outlineStyle.keySuffix = "_outline";
		relationStyle = new TextStyle(2);
		relationStyle.suppressUpdates = true;
		connectionStyle = new TextStyle(2);
		connectionStyle.suppressUpdates = true;
		// These defaults must be set before loadPreferences, which uses each field as the fallback
		// for its missing key.
		applyDefaultWordWrap = true;
		editorScaleFactor = 1.0f;
		readOnlyScaleFactor = 0.5f;
		// Hardware rendering defaults to on from API 29.
		hardwareRendering = Build.VERSION.SDK_INT >= 29;
		// Short-circuit: below API 29, or without a context, hasArcSupport is not called.
		immersiveFullScreenMode = (Build.VERSION.SDK_INT >= 29) && (context == null || !hasArcSupport(context));
		if ( context == null ) {
			Log.d("Editor", "UNINITIALIZED StyleManager CONTEXT");
			adjustableRelationPaths = true;
		} else {
			// Adjustable relation paths default to on when the shortest display side is at least 3.15 inches
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Each side in inches is pixels divided by dpi. For example, 1080x1920 pixels at 420
			// dpi gives min(2.57, 4.57) = 2.57, which is below 3.15, so the default is off.
			float smallest_display = (float)Math.min(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
			adjustableRelationPaths = smallest_display >= 3.15f;
		}
		// loadStyleOrder is not called here, so orderedStyles stays empty until it runs or
		// addStyle adds to it.
		loadPreferences();
		addDefaultStyles();
    }

    /**
     * An item already in allStyles is ignored. A different item whose label equals an existing
     * one, ignoring case, throws with the localized styleExistsError text. An empty label never
     * conflicts, since findStyle finds nothing for it. New items go to the end of both lists, but
     * the order file is not saved.
     */
    public void addStyle(TreeNodeItem styleItem) throws Exception {
        if ( ! allStyles.contains(styleItem)) {
            if (findStyle(styleItem.getLabel(), false) != null)
                throw new Exception(MainApplication.getAppResources().getString(ResourceIds.styleExistsError));
            allStyles.add(styleItem);
            orderedStyles.add(styleItem);
            notifyListeners(styleItem, StyleChangeType.Added);
        }
    }

    /**
     * Static: acts on the shared instance and does nothing before one exists.
     */
    public static void removeListener(StyleListener listener) {
    	StyleManager manager = instance;
        if (manager != null)
		    manager.listeners.remove(listener);
    }

    /**
     * Chooses the callback by identity: textStyle raises onTextStyleChanged, outlineStyle raises
     * onOutlineStyleChanged, and any other style, including one this manager does not hold, raises
     * onStyleChanged.
     */
    public static void notifyStyleChanged(TextStyle style) {
        StyleManager manager = instance;
        if (manager != null) {
            if (style == manager.textStyle) {
                for (StyleListener listener : manager.listeners)
                    listener.onTextStyleChanged();
            } else if (style == manager.outlineStyle) {
                for (StyleListener listener : manager.listeners)
                    listener.onOutlineStyleChanged();
            } else {
                for (StyleListener listener : manager.listeners)
                    listener.onStyleChanged();
            }
        }
    }

    public void addListener(StyleListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public ArrayList<TreeNodeItem> getOrderedStyles() {
    	return orderedStyles;
	}

    public ColorModeOptions getOptions() {
        return options;
    }

    /**
     * Listeners get Removed even if the item was in neither list. The order file is not rewritten.
     */
    public void removeStyle(TreeNodeItem styleItem) {
        allStyles.remove(styleItem);
		orderedStyles.remove(styleItem);
        notifyListeners(styleItem, StyleChangeType.Removed);
    }

    /**
     * Looks the label up ignoring case. If it is absent, returns the first theme in allStyles,
     * which throws when allStyles is empty.
     */
    public TreeNodeItem getDefaultStyle() {
        String defaultStyleName = "system.soft-palette";
        TreeNodeItem styleItem = findStyle(defaultStyleName, false);
        if (styleItem == null)
            styleItem = allStyles.get(0);
        return styleItem;
    }

    /**
     * Negative levels and levels above 1 all fall to centralTopicStyle.
     */
    public TextStyle getStyleForLevel(int level) {
    	TextStyle style = null;
		switch (level) {
		case 1:
			style = subTopicStyle;
			break;
		case 0:
			style = mainTopicStyle;
			break;
		default:
			style = centralTopicStyle;
			break;
		}
    	return style;
    }

	/**
	 * Dispatches through the static instance, not through this object.
	 */
	public void notifyStyleEdited(TreeNodeItem editedStyle) {
        StyleManager manager = StyleManager.instance;
        if (manager != null)
            manager.notifyListeners(editedStyle, StyleChangeType.Changed);
	}

    /**
     * Outline text defaults: resetDefaults applies zero border width, bold default typeface and
     * the fixed default font size of 9. getTextScale returns a constant.
     */
    public static class OutlineStyle extends TextStyle {
        public OutlineStyle() {
            super(1);
        }

        @Override
        public float getDefaultFontSize() {
            return 9;
        }

        @Override
        public float getTextScale() {
            return 1.8518518f;
        }

		@Override
        public void resetDefaults() {
            setBorderWidth(0);
            setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            setFontSize(getDefaultFontSize());
        }
    }

    /**
     * Dispatches only on the main looper's thread. A call from any other thread drops the event
     * rather than posting it.
     */
    public void notifyListeners(TreeNodeItem changedStyle, StyleChangeType changeType) {
    	if ( Looper.myLooper() == Looper.getMainLooper() ) {
			for (StyleListener listener : listeners)
				listener.onStyleEdited(changedStyle, changeType);
		}
    }

    /**
     * Appends 17 built-in themes to allStyles only. The first one is what getDefaultStyle falls
     * back to when no "system.soft-palette" label is found.
     */
    public void addDefaultStyles() {
        allStyles.add(new BrightPaletteTheme());
        allStyles.add(new SoftPaletteSettings());
        allStyles.add(new NaturalMaterialColorsStyle());
        allStyles.add(new BlueSteelTheme());
        allStyles.add(new AquaLevelsTheme());
        allStyles.add(new SpringLevelsStyle());
        allStyles.add(new GrayScaleColorScheme());
        allStyles.add(new GrayScaleStyle());
        allStyles.add(new NaturalGrayScaleStyle());
        allStyles.add(new PastelTheme());
        allStyles.add(new GoldPaletteStyle());
        allStyles.add(new ColoredCirclesStyle());
        allStyles.add(new BasicChartMap());
        allStyles.add(new NaturalDarkColorsTheme());
        allStyles.add(new ColorsOnBlackPalette());
        allStyles.add(new BlackAndWhiteStyle());
        allStyles.add(new SoftPaletteLeftRightSettings());
    }

    /**
     * Labels that differ only in case remain separate entries in the set.
     */
    public HashSet<String> getStyleNames() {
        HashSet<String> names = new HashSet<>();
        for (TreeNodeItem styleItem : allStyles)
            names.add(styleItem.getLabel());
        return names;
    }

    /**
     * Compares ignoring case and takes the first match. A null or empty name finds nothing, and
     * returnDefault then substitutes getDefaultStyle.
     */
    public TreeNodeItem findStyle(String name, boolean returnDefault) {
        TreeNodeItem result = null;
        if (!StringUtils.isEmpty(name)) {
			for (TreeNodeItem style : allStyles) {
				if (name.equalsIgnoreCase(style.getLabel())) {
					result = style;
					break;
				}
			}
        }
        if (result == null && returnDefault)
            result = getDefaultStyle();
        return result;
    }

    public TextStyle getCentralStyle() {
        return centralTopicStyle;
	}

	public TextStyle getCaptionStyle() {
        return captionStyle;
	}
	public TextStyle getMainTopicStyle() {
        return mainTopicStyle;
	}
    public TextStyle getSubTopicStyle() {
        return subTopicStyle;
	}
	public TextStyle getTextStyle() {
        return textStyle;
	}
	public TextStyle getOutlineStyle() {
        return outlineStyle;
	}
	public TextStyle getRelationStyle() {
		return relationStyle;
	}
	public TextStyle getConnectionStyle() {
		return connectionStyle;
	}
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean hasHideTool() {
        return hasHideTool;
	}

	public boolean hasResizeTool() {
        return hasResizeTool;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isAdjustableRelationPaths() {
        return adjustableRelationPaths;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isMarkdownEnabled() { return MarkupParser.parsingEnabled; }

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isApplyDefaultWordWrap() {
        return applyDefaultWordWrap;
	}

    public float getEditorScaleFactor() {
        return editorScaleFactor;
    }

	public float getReadOnlyScaleFactor() {
        return readOnlyScaleFactor;
	}

	/**
	 * Indices refer to orderedStyles, and toIndex applies after the removal. For example, moving 0
	 * to 2 in [A,B,C] gives [B,C,A]. The new order is saved immediately.
	 */
	public void moveStyle(int fromIndex, int toIndex) {
		if ( fromIndex != toIndex ) {
			TreeNodeItem styleItem = orderedStyles.remove(fromIndex);
			orderedStyles.add(toIndex, styleItem);
			saveStyleOrder();
		}
	}

    /**
     * Exact, case-sensitive match, unlike findStyle. Returns -1 for null or no match, which
     * loadStyleOrder uses to skip unknown lines.
     */
    public int indexOfStyle(String styleName) {
        int result = -1;
        if (styleName != null) {
            for (int i = 0, cnt=allStyles.size(); i < cnt; ++i) {
                TreeNodeItem style = allStyles.get(i);
                if (styleName.equals(style.getLabel())) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Writes one label per line in UTF-8, the format loadStyleOrder reads back. Failures are
     * swallowed, leaving the previous file or none.
     */
    public void saveStyleOrder() {
		try {
			FileOutputStream outputStream = AppFiles.getInstance().openPrivateOutput("ordered-stylesheets.txt");
			try {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				for ( TreeNodeItem style : orderedStyles ) {
					writer.write(style.getLabel());
					writer.newLine();
				}
				writer.flush();
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			// Ignore errors...
		}
	}

    /**
     * Writes the same three prefixed keys that loadLayout reads.
     */
    public void putLayout(SharedPreferences.Editor editor, ArrangementStyle layout, String prefix) {
        editor.putString(prefix+"LayoutMode", TextValueConverter.layoutTypeToString(layout.getLayoutType()));
        editor.putString(prefix+"LayoutDirection", TextValueConverter.orientationToString(layout.getPlacement()));
        editor.putString(prefix+"LayoutFlow", TextValueConverter.directionToString(layout.getOrdering()));
    }

    /**
     * Writes every persisted setting in one editor, so each setter stores all values, not only its
     * own. ColorModeOptions writes its two keys to the same file separately.
     */
    public void saveOptions() {
        Context context = MainApplication.getAppContext();
        SharedPreferences customSharedPreference = context.getSharedPreferences("StyleOptions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        getMainTopicStyle().save(editor);
        getSubTopicStyle().save(editor);
        getCentralStyle().save(editor);
        getTextStyle().save(editor);
        getOutlineStyle().save(editor);
        editor.putBoolean("TopicHasHideTool", hasHideTool);
        editor.putBoolean("TopicHasResizeTool", hasResizeTool);
        editor.putBoolean("AdjustableRelationPaths", adjustableRelationPaths);
        editor.putBoolean("ApplyDefaultWordWrap", applyDefaultWordWrap);
        editor.putBoolean("centerConnectedCentralThemes", isCenterConnectedCentralThemes());
        editor.putBoolean("autoTextAlignment", isAutoTextAlignment());
		editor.putBoolean("MarkDownSyntaxEnabled", isMarkdownEnabled());
        editor.putFloat("EditorScaleFactor", this.editorScaleFactor);
        editor.putFloat("ReadOnlyScaleFactor", this.readOnlyScaleFactor);
        putLayout(editor, newMapLayout, "NewMindMap.");
        putLayout(editor, importLayout, "Import.");
        putLayout(editor, centralLayout, "CentralTheme.");
        editor.putBoolean("HardwareRendering", hardwareRendering);
        editor.putBoolean("immersiveFullScreenMode", immersiveFullScreenMode);
        editor.apply();
    }

    /**
     * Only the five persisted styles are reset, and the result is saved straight away.
     */
    public void resetStyles() {
        getMainTopicStyle().resetDefaults();
        getSubTopicStyle().resetDefaults();
        getCentralStyle().resetDefaults();

        getTextStyle().resetDefaults();
        getOutlineStyle().resetDefaults();
        saveOptions();
    }

    public void setAdjustableRelationPaths(boolean value) {
        if (adjustableRelationPaths != value) {
			adjustableRelationPaths = value;
			saveOptions();
        }
    }

    public void setHardwareRendering( boolean value ) {
    	if ( hardwareRendering != value ) {
    		hardwareRendering = value;
			saveOptions();
		}
	}

	public void setImmersiveFullScreenMode( boolean value ) {
    	if ( immersiveFullScreenMode != value ) {
    		immersiveFullScreenMode = value;
			saveOptions();
		}
	}

	public void setApplyDefaultWordWrap(boolean value) {
        if (applyDefaultWordWrap != value) {
			applyDefaultWordWrap = value;
            saveOptions();
        }
    }

    /**
     * Stored inverted in DesignElement.hasDefaultFlag, which isCenterConnectedCentralThemes reads
     * back.
     */
    public void setCenterConnectedCentralThemes(boolean centerConnectedThemes) {
    	if ( isCenterConnectedCentralThemes() != centerConnectedThemes ) {
    		DesignElement.hasDefaultFlag = !centerConnectedThemes;
			saveOptions();
			notifyLayoutChanged();
		}
	}

	/**
	 * Stored in the static TextStyleOverride.useDefaults, which isAutoTextAlignment reads back.
	 */
	public void setAutoTextAlignment(boolean value) {
    	if ( TextStyleOverride.useDefaults != value ) {
    		TextStyleOverride.useDefaults = value;
    		saveOptions();
    		notifyLayoutChanged();
		}
	}

	public void setMarkdownEnabled(boolean value) {
    	if ( MarkupParser.parsingEnabled != value ) {
			MarkupParser.parsingEnabled = value;
            saveOptions();
            for (StyleListener listener : listeners)
                listener.onMarkdownChanged();
        }
    }

    public void setNewMapLayout(ArrangementStyle newMapLayout) {
        if (!this.newMapLayout.equals(newMapLayout)) {
            this.newMapLayout = newMapLayout;
            saveOptions();
            notifyLayoutChanged();
        }
    }

    public void setImportLayout(ArrangementStyle importLayout) {
        if (!this.importLayout.equals(importLayout)) {
            this.importLayout = importLayout;
            saveOptions();
            notifyLayoutChanged();
        }
    }

    public void setCentralLayout(ArrangementStyle centralLayout) {
        if (!this.centralLayout.equals(centralLayout)) {
            this.centralLayout = centralLayout;
            saveOptions();
            notifyLayoutChanged();
		}
	}

    /**
     * Clamps to 0.5..2.0; for example, 3.0 becomes 2.0. Listeners get onScaleChanged only when the
     * clamped value actually changes.
     */
    public void setEditorScaleFactor(float editorScaleFactor) {
        float newValue = Math.min(2.0f, Math.max(0.5f, editorScaleFactor));
        if (this.editorScaleFactor != newValue) {
            this.editorScaleFactor = newValue;
            saveOptions();
            for (StyleListener listener : listeners)
                listener.onScaleChanged();
        }
    }


    /**
     * Clamps to 0.0..0.6 and saves, without any listener callback.
     */
    public void setReadOnlyScaleFactor(float readOnlyScaleFactor) {
        float newValue = Math.min(0.6f, Math.max(0.0f, readOnlyScaleFactor));
        if (this.readOnlyScaleFactor != newValue) {
            this.readOnlyScaleFactor = newValue;
            saveOptions();
        }
    }

    /**
     * Both flags are updated together, so a single save and notification cover a change to either
     * one.
     */
    public void setTopicTools(boolean hasHideTool, boolean hasResizeTool) {
        if (this.hasHideTool != hasHideTool || this.hasResizeTool != hasResizeTool) {
            this.hasHideTool = hasHideTool;
            this.hasResizeTool = hasResizeTool;
            saveOptions();
            notifyLayoutChanged();
        }
    }

    public void notifyLayoutChanged() {
		for (StyleListener listener : listeners)
			listener.onLayoutChanged();
    }


    /**
     * Exports every non-collapsed theme as XML and offers it through a send chooser. Classic
     * styles and dark mode are switched on for the export, which reapplies options to all themes.
     * The finally block restores the previous values on success and on error. setClassicStyles
     * persists, so the temporary value is saved and then overwritten with the old one.
     */
    public void shareStyles(Activity activity) {
        TreeNodeItem styleItem;
        boolean oldClassic = options.isClassicStyles();
        boolean oldDark = options.isDarkMode();
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement("styles");
            document.appendChild(rootElement);
            boolean useClassic = (new boolean[]{true})[0];
            options.setClassicStyles(useClassic);
            boolean useDarkColors = (new boolean[]{true})[0];
            options.setDarkMode(useDarkColors);
            for (TreeNodeItem style : allStyles) {
            	if  ( style.isCollapsed() ) {
					continue;
				}
                styleItem = style;
                StyleFile style2 = new StyleFile(styleItem);
                int n;
                for (n = 0; n < style2.getTopicStyles().getCount(); ++n)
                    style2.getTopicStyles().getItem(n).setFlag(64, true);
                for (n = 0; n < style2.getRelationStyles().getLevelCount(); ++n)
                    style2.getRelationStyles().getLevel(n).setFlag(1, true);
                Element childElement = document.createElement("style");
                childElement.setAttribute("name", styleItem.getLabel());
                childElement.setAttribute("classic-styles", Boolean.toString(useClassic));
                childElement.setAttribute("dark-mode", Boolean.toString(useDarkColors));
                rootElement.appendChild(childElement);
                style2.loadFromXml(childElement);
            }
            // Exceptions from building, serializing or sending are swallowed, and the finally
            // block still restores the options.
            byte[] docOptions = StyleXmlHelper.serializeDocumentOptions(document, true);
            String docText = new String(docOptions, "UTF-8");
            // Pad float values to two decimals
            docText = docText.replace("\"2.5\"", "\"2.50\"")
                             .replace("\"2.0\"", "\"2.00\"")
                             .replace("\"0.0\"", "\"0.00\"")
                             .replace("\"0.5\"", "\"0.50\"");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("application/xml");
            emailIntent.putExtra(Intent.EXTRA_TEXT, docText);
            emailIntent = Intent.createChooser(emailIntent, activity.getString(ResourceIds.shareStylesTitle));
            activity.startActivity(emailIntent);
        } catch (Exception e) {
        } finally {
            options.setClassicStyles(oldClassic);
            options.setDarkMode(oldDark);
        }
    }

    /**
     * Lets ColorModeOptions push its changes through the shared instance.
     */
    public static void applyOptions(StyleManager manager) {
        manager.applyOptionsToStyles();
    }

    public boolean isCenterConnectedCentralThemes() {
        return !DesignElement.hasDefaultFlag;
    }

    public boolean isAutoTextAlignment() {
        return TextStyleOverride.useDefaults;
    }

    /**
     * Hands the same options object to every theme in allStyles through handleEvent.
     */
    public void applyOptionsToStyles() {
        for (TreeNodeItem styleItem : allStyles)
            styleItem.handleEvent(options);
    }

}
