/*
 * Renders the map's document as a JPEG: it takes PngExporter's scale factor, has the page renderer
 * build a size-limited bitmap, and compresses that bitmap at quality 70 into an in-memory byte
 * array.
 */
package com.lanbevex.simplemind;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JpegThumbnail
    extends PngExporter
{
    public JpegThumbnail(MindMapEditor theMap)
    {
        super(theMap);
    }

    @Override
    public byte[] write(boolean transparentBackground)
        throws IOException
    {
        DiagramPageRenderer.ScaledBitmap scaledBitmap = DiagramPageRenderer.renderLimitedBitmap(document, PngExporter.getScaleFactor(), transparentBackground, false);
        byte[] bytes = null;
        // Returns null when the renderer yields no ScaledBitmap or no bitmap, so callers must
        // handle a null array.
        if (scaledBitmap != null) {
            Bitmap bitmap = scaledBitmap.bitmap;
            if (bitmap != null) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, data);
                }
                finally {
                    data.close();
                }
                // Reading after close works because closing a ByteArrayOutputStream leaves its
                // buffer intact.
                bytes = data.toByteArray();
            }
        }
        return bytes;
    }

}
