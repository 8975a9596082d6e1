/*
 * Holds one compile-time integer constant, iconId, and nothing else.
 */
package unnamed;

public final class IconResources {
    public static final int iconId = 2131231569;
}
