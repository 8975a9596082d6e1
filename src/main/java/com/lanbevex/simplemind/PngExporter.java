/*
 * Exports the editor's diagram as PNG bytes. It renders a bitmap using a scale factor and a
 * background transparency read from the "pngOptions" preferences, then compresses that bitmap into
 * an in-memory byte array.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.ExportFormat;
import com.lanbevex.simplemind.TextExporterBase;

public class PngExporter extends TextExporterBase implements ExportFormat {
    public final MindMapEditor document;

    public PngExporter(MindMapEditor document) {
        this.document = document;
    }

    public static boolean isTransparentBackground() {
        SharedPreferences prefs = MainApplication.getAppContext()
                .getSharedPreferences("pngOptions", Context.MODE_PRIVATE);
        // Defaults to an opaque background when the preference is absent.
        return prefs.getBoolean("transparentBackground", false);
    }

    public static float getScaleFactor() {
        SharedPreferences prefs = MainApplication.getAppContext()
                .getSharedPreferences("pngOptions", Context.MODE_PRIVATE);
        // Defaults to 1.0 when the preference is absent, and the stored value is clamped before it
        // is used.
        float scaleFactor = prefs.getFloat("scaleFactor", 1.0f);
        return clampScale(scaleFactor);
    }

    /**
     * Keeps the scale between 0.5 and 3.0. For example, 5.0 becomes 3.0 and 0.2 becomes 0.5.
     */
    public static float clampScale(float scaleFactor) {
        if (scaleFactor < 0.5f)
            scaleFactor = 0.5f;
        if (scaleFactor > 3.0f)
            scaleFactor = 3.0f;
        return scaleFactor;
    }

    @Override
    public byte[] write(boolean showSelection) throws IOException {
        DiagramPageRenderer.ScaledBitmap diagram = DiagramPageRenderer.renderLimitedBitmap(document,  getScaleFactor() ,showSelection,isTransparentBackground());
        // Returns null rather than throwing when rendering produces no bitmap.
        if (diagram != null && diagram.bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                diagram.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
            // Closing a `ByteArrayOutputStream` has no effect, so `toByteArray` still returns the
            // written data after the close.
            return stream.toByteArray();
        }
        return null;
    }
}
