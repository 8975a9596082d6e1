package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** DiagramPageRenderer, as the style thumbnails use it (the map is raw/style_template). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RendererTest {

    @Test
    public void theRendererDrawsTheMapIntoABitmap() {
        TreeNodeItem style = StyleManager.getInstance().getDefaultStyle();
        Bitmap bitmap = TopicThumbnailCache.getInstance().getThumbnail(style);
        int background = style.getOwner().getBackgroundColor();
        assertEquals(background, bitmap.getPixel(0, 0));
        int drawn = pixelsUnlike(bitmap, background);
        // The five topics, their text and the lines between them cover a good part of it.
        assertTrue(drawn + " pixels drawn", drawn > bitmap.getWidth() * bitmap.getHeight() / 20);
    }

    /** How many pixels of the bitmap differ from the background colour. */
    static int pixelsUnlike(Bitmap bitmap, int background) {
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) != background)
                    drawn++;
        return drawn;
    }
}
