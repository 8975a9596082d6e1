/*
 * Holds a single int constant, spacingResId, assigned in a static initializer.
 */
package unnamed;

public final class SpacingDimens {
    public static final int spacingResId;

    static {
        spacingResId = 2131165262;
    }
}
