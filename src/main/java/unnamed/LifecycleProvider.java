package unnamed;

/**
 * Implementers return an androidx.lifecycle.d instance from getLifecycle.
 */
public interface LifecycleProvider {
    androidx.lifecycle.d getLifecycle();
}
