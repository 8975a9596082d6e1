/*
 * Declares an empty generic interface; implementers gain no methods.
 */
package unnamed;

public interface Marker<T> {

}
