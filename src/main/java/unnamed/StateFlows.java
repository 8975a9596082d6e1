/*
 * Wraps a mutable value flow in a read-only flow.
 */
package unnamed;

public class StateFlows {

    public static <T> ValueFlow<T> asStateFlow(MutableValueFlow<? extends T> $this$asStateFlow) {
        // Calling getClass throws NullPointerException on a null argument before any wrapping
        // happens.
        $this$asStateFlow.getClass();
        return new ReadOnlyValueFlow<>($this$asStateFlow, null, 2, null);
    }

}
