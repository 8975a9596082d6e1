package com.lanbevex.simplemind;

import com.lanbevex.simplemindfree.SimpleMindFreeApp;

/**
 * The app as each test starts it. Android starts a process with fresh statics; Robolectric keeps the
 * classes loaded between tests, so the singletons the app builds are cleared before its own
 * onCreate runs whole (robolectric.properties names this class).
 */
public class FreshApp extends SimpleMindFreeApp {
    @Override
    public void onCreate() {
        instance = this; // as onCreate does first: ImageCache reads settings through it when first loaded
        DocumentStore.instance = null;
        DocumentManager.instance = null;
        ModelRegistry.instance = null;
        FormatRegistry.instance = null;
        StyleManager.instance = null;
        ClipboardHelper.instance = null;
        TopicThumbnailCache.instance = null;
        ImageCache.appInstance = null;
        ImageCache.clipInstance = null;
        ImageCacheManager.instance = null;
        unnamed.AppFiles.instance = null;
        SlideShowOptions.instance = null;
        SnapController.SnapEngine.instance = null;
        // Settings StyleManager keeps in static fields, at their starting values.
        DesignElement.hasDefaultFlag = false;
        TextStyleOverride.useDefaults = true;
        unnamed.MarkupParser.parsingEnabled = true;
        super.onCreate();
    }
}
