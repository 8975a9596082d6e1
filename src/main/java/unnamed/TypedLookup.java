/*
 * Looks up Node2 elements by a key whose type parameter fixes the returned type.
 */
package unnamed;

public interface TypedLookup {

    interface Node2 extends TypedLookup { }


    interface TypeKey<E extends Node2> {

    }


    <E extends Node2> E lookup(TypeKey<E> key);

}
