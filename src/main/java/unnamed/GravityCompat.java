/*
 * Resolves relative gravity to absolute gravity for a given layout direction by delegating to the
 * platform.
 */
package unnamed;

import android.view.Gravity;

public final class GravityCompat {

    public static int absoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }
}
