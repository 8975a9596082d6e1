package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap icon of its own (not shared with other users of the resource), ready to be tinted
 * with DrawableUtils.applyTint.
 */
public class ColorSwatchDrawable extends BitmapDrawable {

    public ColorSwatchDrawable(Resources res, int resId) {
        super(res, BitmapFactory.decodeResource(res, resId));
    }

    public ColorSwatchDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
