/*
 * Always throws IndexOutOfBoundsException; the message is the prefix, then index, value and d,
 * with no separators.
 */
package unnamed;

public final class IndexChecks {
    public static void throwIndexOutOfBounds(String prefix, int index, Object value, int d) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(index).append(value).append(d);
        throw new IndexOutOfBoundsException(sb.toString());
    }
}
