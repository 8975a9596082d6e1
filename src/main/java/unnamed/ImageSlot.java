/*
 * Plain holder pairing an index, a key and a label with a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageSlot {
    public int index;
    public String key;
    public String label;
    public Bitmap image;
}
