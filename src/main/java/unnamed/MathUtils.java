/*
 * Integer min and max helpers, plus a range factory that delegates to IntStepRange with a fixed
 * third argument of -1.
 */
package unnamed;

public class MathUtils extends RangeUtilsBase {

    public static int max(int a, int b) {
        return a < b ? b : a;
    }

    public static int min(int a, int b) {
        return a > b ? b : a;
    }

    public static IntStepRange createRange(int from, int to) {
        return IntStepRange.Companion.fromBounds(from, to, -1);
    }

}
