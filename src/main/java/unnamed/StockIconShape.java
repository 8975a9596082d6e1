/*
 * Image shape showing the named icon from IconLibrary, falling back to a default bitmap, and
 * setting its position from the icon's width.
 */
package unnamed;

import android.graphics.Bitmap;

public class StockIconShape extends ImageShape {

    public StockIconShape(String name) {
        position.set(20, 20);
        setText(name);
    }

    @Override
    public void invalidateLayout() {
        final Bitmap b = IconLibrary.getInstance().getIcon(text);
        this.bitmap = b;

        // Widths up to 32 use 0.625 of the width and larger ones use half, so 32 gives 20 and 64
        // gives 32; a missing icon also gets 20.
        if (b == null) {
            this.bitmap = getDefaultBitmap();
            this.position.set(20, 20);
        }
        else if (b.getWidth() <= 32) {
            float targetSize = b.getWidth() * 0.625f;
            position.set(targetSize, targetSize);
        }
        else {
            float targetSize = b.getWidth() * 0.5f;
            position.set(targetSize, targetSize);
        }
    }


}
