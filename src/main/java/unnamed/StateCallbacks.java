/*
 * Lifecycle callbacks with default bodies, so implementers override only the events they need.
 * Each default only checks that lifecycleProvider is not null, throwing NullPointerException
 * otherwise.
 */
package unnamed;

public interface StateCallbacks extends StateObserver {

    default void onCreated(LifecycleProvider lifecycleProvider) {
        lifecycleProvider.getClass();
    }

    default void onDestroyed(LifecycleProvider lifecycleProvider) {
        lifecycleProvider.getClass();
    }

    default void onPaused(LifecycleProvider lifecycleProvider) {
        lifecycleProvider.getClass();
    }

    default void onResumed(LifecycleProvider lifecycleProvider) {
        lifecycleProvider.getClass();
    }

    default void onStarted(LifecycleProvider lifecycleProvider) {
        lifecycleProvider.getClass();
    }

    default void onStopped(LifecycleProvider lifecycleProvider) {
        lifecycleProvider.getClass();
    }
}
