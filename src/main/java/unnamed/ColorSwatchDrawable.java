package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.StateSet;

/**
 * A bitmap icon of its own (not shared with other users of the resource), ready to be tinted
 * with DrawableUtils.applyTint. It is drawn faded while its control is disabled.
 */
public class ColorSwatchDrawable extends BitmapDrawable {

    public ColorSwatchDrawable(Resources res, int resId) {
        super(res, BitmapFactory.decodeResource(res, resId));
    }

    public ColorSwatchDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int alpha = StateSet.stateSetMatches(new int[] {android.R.attr.state_enabled}, state) ? 255 : 80;
        boolean changed = super.onStateChange(state) || alpha != getAlpha();
        setAlpha(alpha);
        return changed;
    }
}
