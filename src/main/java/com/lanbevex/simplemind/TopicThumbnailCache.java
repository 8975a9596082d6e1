/*
 * A lazily created singleton that renders and memoizes style preview bitmaps keyed by style label.
 * Two editors load the same template: one as loaded, and one whose focus node is switched to a
 * horizontal layout. getThumbnail picks the editor from the style's path type, switches it to the
 * style, renders, and switches back to the default style. A StyleManager listener evicts the entry
 * of any edited style so it is rendered again on the next request.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.DimenIds;
import unnamed.ScreenUtils;
import unnamed.RawResources;

public class TopicThumbnailCache {
    public static TopicThumbnailCache instance;

    public final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    public final MindMapEditor mainModel =
            new MindMapEditor(ImageCache.getAppCache());
    public final MindMapEditor layoutModel;
    public int thumbWidth;
    public int thumbHeight;

    public static TopicThumbnailCache getInstance() {
        if (instance == null) {
            instance = new TopicThumbnailCache();
        }
        return instance;
    }

    public TopicThumbnailCache() {
        loadTemplate(mainModel);
        // Clearing the selection keeps selection marks out of the rendered previews.
        mainModel.setSelectedItem(null);

        layoutModel = new MindMapEditor(ImageCache.getAppCache());
        loadTemplate(layoutModel);
        // Without a focus node the layout model keeps the template's own layout.
        if (layoutModel.getFocusNode() != null) {
            final MindNode focusNode = layoutModel.getFocusNode();
            focusNode.setLayoutType(MindNode.LayoutType.Horizontal);
            layoutModel.updateLayout();
        }
        layoutModel.setSelectedItem(null);

        thumbWidth = MainApplication.getAppResources().getDimensionPixelSize(DimenIds.style_thumbnail_width);
        thumbHeight = MainApplication.getAppResources().getDimensionPixelSize(DimenIds.style_thumbnail_height);
        Point screenRes = ScreenUtils.getScreenSize();
        int smallerScreenSize = Math.min(screenRes.x, screenRes.y);
        float scale = 0.6f;
        // The thumbnail may take at most 60% of the smaller screen side. For example, a width of
        // 400 on a 600-pixel side gives 0.6*600/400 = 0.9, so both dimensions shrink by 0.9 and
        // keep their ratio; they never grow.
        float maxImageSize = scale * smallerScreenSize / thumbWidth;
        if (maxImageSize < 1) {
            thumbWidth = Math.round(thumbWidth * maxImageSize);
            thumbHeight = Math.round(thumbHeight * maxImageSize);
        }

        StyleManager.StyleListenerAdapter listener = new StyleManager.StyleListenerAdapter() {

            @Override
            public void onStyleEdited(TreeNodeItem style, StyleManager.StyleChangeType what) {
                // A null style is ignored, and removal by label makes the next getThumbnail call
                // render that style again.
                if (style != null)
                    bitmaps.remove(style.getLabel());
            }
        };
        StyleManager.getInstance().addListener(listener);

    }

    public Bitmap getThumbnail(TreeNodeItem style) {
        // A cache hit returns the same Bitmap instance to every caller, and styles with equal
        // labels share one entry.
        Bitmap bitmap = bitmaps.get(style.getLabel());
        if (bitmap != null)
            return bitmap;
        int layoutType = style.getPrimaryLayer().getPathType();
        MindMapEditor model = layoutModel;
        // Path types 1 and 2 render with the horizontal layout model; every other type uses the
        // unmodified template.
        if (layoutType != 1 && layoutType != 2)
            model = mainModel;
        model.switchDocument(style);
        bitmap = DiagramPageRenderer.renderBitmap(model, thumbWidth, thumbHeight, true);
        // Switching back leaves both editors on the default style between calls.
        model.switchDocument(StyleManager.getInstance()
                .getDefaultStyle());
        bitmaps.put(style.getLabel(), bitmap);
        return bitmap;
    }


    /**
     * The template is opened with a null key in Disabled mode. An IOException, including one from
     * closing the stream, is only printed, and the map keeps whatever was loaded.
     */
    public final void loadTemplate(MindMapEditor map) {
        InputStream stream = MainApplication.getAppResources().openRawResource(RawResources.style_template);
        try {
            try {
                map.openStream(stream, null, MindMapEditor.FileType.SimpleMindX,
                        ExtractionHandler.OverwriteMode.Disabled);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
