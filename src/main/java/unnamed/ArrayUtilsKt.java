/*
 * Array helpers. getLastIndex returns the length minus one. filterNotNull copies the non-null
 * elements of an array, in order, into a new ArrayList by way of filterNotNullTo.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayUtilsKt extends ArrayUtilsBase {
    public static final <T> int getLastIndex(T[] array) {
        return array.length - 1;
    }

    public static <T> List<T> filterNotNull(T[] array) {
        // getClass() is called only so that a null array throws NullPointerException before any
        // work is done.
        array.getClass();
        return filterNotNullTo(array, new ArrayList());
    }

    /**
     * Adds each non-null element to destination in array order and returns that same collection;
     * duplicates are kept unless destination drops them.
     */
    public static final <C extends Collection<? super T>, T> C filterNotNullTo(T[] array, C destination) {
        array.getClass();
        destination.getClass();
        for (T element : array) {
            if (element != null) {
                destination.add(element);
            }
        }
        return destination;
    }
}
