/*
 * Helpers that load colors and drawables from a Context and tint bitmap drawables in SRC_IN mode,
 * so the tint color replaces the image's color while its alpha is kept. mirrorCompoundDrawables
 * uses these helpers to put a tinted icon on a button's end side: right in LTR layouts and left in
 * RTL layouts.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

public class DrawableUtils {

    public static void mirrorCompoundDrawables(Context context, Button button) {
        Drawable[] drawables = button.getCompoundDrawables();

        boolean rightToLeft = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        Drawable mainIcon = getTintedIconDrawable(context);

        // The argument order is left, top, right, bottom. In RTL the icon replaces the left
        // drawable, otherwise it replaces the right one, and the other three slots keep their
        // current drawables.
        button.setCompoundDrawablesWithIntrinsicBounds(
                rightToLeft ? mainIcon : drawables[0],
                drawables[1],
                rightToLeft ? drawables[2] : mainIcon,
                drawables[3]);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static BitmapDrawable getTintedBitmapDrawable(Context context, int drawableId, int clr) {
        // The cast assumes the resource is a bitmap, and any other drawable type throws
        // ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable(context, drawableId);
        applyTint(drawable, clr);
        return drawable;
    }

    public static Drawable getTintedIconDrawable(Context context) {
        BitmapDrawable bd = (BitmapDrawable) getDrawable(context, AlignmentIds.compound_icon);
        applyTint(bd, getColor(context, ColorIds.compound_icon_tint));
        return bd;
    }

    public static void applyTint(BitmapDrawable bd, int clr) {
        // A null drawable is skipped without error.
        if (bd != null) {
            bd.setTintMode(PorterDuff.Mode.SRC_IN);
            bd.setTint(clr);
        }
    }
}
