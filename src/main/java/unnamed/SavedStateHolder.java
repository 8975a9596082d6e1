/*
 * A lifecycle provider that also exposes a SavedStateRegistry.
 */
package unnamed;

import androidx.savedstate.SavedStateRegistry;

public interface SavedStateHolder extends LifecycleProvider {
    SavedStateRegistry getSavedStateRegistry();
}
