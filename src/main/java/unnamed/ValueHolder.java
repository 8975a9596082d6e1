/*
 * Declares a generic marker interface with type parameter R and no members.
 */
package unnamed;

public interface ValueHolder<R> {
}
