/*
 * Holds an image shape's bitmap, position, size and text, plus one default bitmap shared by all
 * instances and decoded from a drawable resource on first request.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.lanbevex.simplemind.MainApplication;

public class ImageShape {
    public static Bitmap defaultBitmap;

    public static Bitmap getDefaultBitmap() {
        if (defaultBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options() ;
            // inScaled false keeps the decoded bitmap at the resource's pixel size instead of
            // scaling it for screen density.
            options.inScaled = false ;
            defaultBitmap = BitmapFactory.decodeResource(MainApplication.getAppResources(), R.drawable.sample, options) ;
        }
        return defaultBitmap;
    }

    public Bitmap bitmap;
    public final PointF position = new PointF();
    public String text;
    public float height;
    public float width;

    public Bitmap getBitmap() { return bitmap; }
    public PointF getPosition() { return position; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public float getMinSize() { return 0; }

    public float getSize() {
        // Returns the larger bitmap side, e.g. 200 for a 200 by 100 bitmap, and 0 with no bitmap.
        if (bitmap != null)
            return Math.max(bitmap.getWidth(), bitmap.getHeight());
        return 0;
    }

    public void setScale(float scale) {
    }

    public void setText(String newText) {
        // StringUtils.isEqual decides equality, so setting the same text again does not invalidate
        // the layout.
        if (!StringUtils.isEqual(text, newText)) {
            text = newText;
            invalidateLayout();
        }
    }

    public String getText() {
        return text;
    }

    public void invalidateLayout() { throw null; }

    public boolean isDraggable() {
        return false;
    }
}
