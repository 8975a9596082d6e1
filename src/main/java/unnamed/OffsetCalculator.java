/*
 * Declares computeOffsets, which takes a view, five int values and an array to receive results.
 */
package unnamed;

import android.view.View;

public interface OffsetCalculator extends NestedScrollHost {
    void computeOffsets(View view, int i, int i2, int i3, int i4, int i5, int[] result);
}
