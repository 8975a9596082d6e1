/*
 * Thin wrappers over java.util.Objects for equality and hashing, plus requireNonNull, which throws
 * NullPointerException with the given message on null and otherwise returns its argument.
 */
package unnamed;

import java.util.Objects;

public class ObjectsCompat {
    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashValues(Object ... values) {
        return Objects.hash(values);
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
