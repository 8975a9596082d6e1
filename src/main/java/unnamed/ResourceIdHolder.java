package unnamed;

/**
 * Holds a single int constant, assigned once in the static initializer.
 */
public final class ResourceIdHolder {
    public static final int resourceId;

    static {
        resourceId = 2131231570;
    }
}
