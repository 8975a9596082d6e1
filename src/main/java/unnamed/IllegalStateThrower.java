/*
 * Always throws IllegalStateException whose message is the given text followed by the state
 * object's string form.
 */
package unnamed;

public final class IllegalStateThrower {
    public static void throwIllegalState(String message, Object stateObject) {
        message = new StringBuilder(message).append(stateObject).toString();
        throw new IllegalStateException(message);
    }
}
