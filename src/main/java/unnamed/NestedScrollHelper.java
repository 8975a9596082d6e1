/*
 * Records nested-scroll axes separately for non-touch scrolls (type 1) and all other types, and
 * reports the union of both. A start call without a type counts as touch. A stop call clears only
 * the axes of the given type. The constructor's view is not kept.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class NestedScrollHelper {

    public int touchAxes;
    public int nonTouchAxes;

    public NestedScrollHelper(@SuppressWarnings("unused") ViewGroup view) {
    }

    public int getCombinedAxes() {
        return touchAxes | nonTouchAxes;
    }

    public void onStartNestedScroll(View child, View target, int axes) {
        setScrollAxes(child, target, axes, 0);
    }

    public void setScrollAxes(@SuppressWarnings("unused") View child, @SuppressWarnings("unused") View target, int axes, int type) {
        if (type == 1) {
            nonTouchAxes = axes;
        } else {
            touchAxes = axes;
        }
    }

    public void onStopNestedScroll(@SuppressWarnings("unused") View target, int type) {
        if (type == 1) {
            nonTouchAxes = 0;
        } else {
            touchAxes = 0;
        }
    }
}
