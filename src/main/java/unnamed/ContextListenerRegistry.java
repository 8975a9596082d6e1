/*
 * Holds an optional Context and the listeners that want it. setContext notifies every registered
 * listener, and addListener notifies a new listener at once when a context is already set. The set
 * is copy-on-write, so a notification loop walks a snapshot while listeners are added.
 */
package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextListenerRegistry {
    public volatile Context context;
    public final Set<ContextReadyListener> listeners = new CopyOnWriteArraySet();

    public final void addListener(ContextReadyListener listener) {
        listener.getClass();
        // Reads the volatile field once, so the null check and the call use the same value.
        Context context = this.context;
        if (context != null) {
            listener.onContextReady(context);
        }
        // The listener is added after it is notified; adding the same listener twice keeps one
        // entry, but it is notified on each add while a context is set.
        this.listeners.add(listener);
    }

    public final void clearContext() {
        this.context = null;
    }

    public final void setContext(Context context) {
        context.getClass();
        this.context = context;
        for (ContextReadyListener listener : this.listeners) {
            listener.onContextReady(context);
        }
    }
}
