package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches fragment lifecycle events to the parent fragment's dispatcher and to registered callbacks.
 */
public class FragmentLifecycleDispatcher {
    /**
     * Marks whether a callback also receives events for fragments in child managers.
     */
    public static final class RecursiveCallback {
        public boolean recursive;
    }

    /**
     * Iteration walks a snapshot, so callbacks may be added or removed during a dispatch without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<RecursiveCallback> callbacks = new CopyOnWriteArrayList<>();
    public final FragmentManagerBase fragmentManager;

    public FragmentLifecycleDispatcher(FragmentManagerBase fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Dispatches the FragmentPreAttached event to all registered callbacks.
     * @param f The fragment that is being attached
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentPreAttached(Fragment f,
            Bundle savedInstanceState, boolean onlyRecursive) {
        // The parent's dispatcher runs before this manager's callbacks. Passing true limits it to
        // its recursive callbacks, so an ancestor's non-recursive callbacks never see nested
        // fragments.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentPreAttached(f, savedInstanceState, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentAttached event to all registered callbacks.
     * @param f the fragment that is being attached
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentAttached(Fragment f,
            boolean onlyRecursive) {
        fragmentManager.getHost().getContext();
        // Forwarded with onlyRecursive true, so only recursive callbacks of every ancestor manager
        // see this child attach.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentAttached(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentPreCreated event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentPreCreated(Fragment f,
            Bundle savedInstanceState, boolean onlyRecursive) {
        // Goes up the parent chain before the local callbacks; each level gets true, whatever
        // onlyRecursive was here.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentPreCreated(f, savedInstanceState, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentCreated event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentCreated(Fragment f,
            boolean onlyRecursive) {
        // With no parent fragment this is a top-level manager and only the local callbacks are
        // considered.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentCreated(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentActivityCreated event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentActivityCreated(Fragment f,
            boolean onlyRecursive) {
        // Ancestors receive the event first, with onlyRecursive forced to true.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentActivityCreated(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentStarted event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentStarted(Fragment f,
            boolean onlyRecursive) {
        // The parent's manager forwards again, so the event climbs the whole fragment tree one
        // level per call.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentStarted(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentResumed event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentResumed(Fragment f,
            boolean onlyRecursive) {
        fragmentManager.getHost().getContext();
        // Parent forwarding comes first here, as in every other dispatch method.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentResumed(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentSaveInstanceState event to all registered callbacks.
     * @param f The fragment that is saving its state
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentSaveInstanceState(Fragment f,
            Bundle outState, boolean onlyRecursive) {
        // The same outState bundle goes up to each ancestor, so they all see one shared object.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentSaveInstanceState(f, outState, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentPaused event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentPaused(Fragment f,
            boolean onlyRecursive) {
        // Ancestors get only their recursive callbacks; the local onlyRecursive flag filters the
        // loop below.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentPaused(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentStopped event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentStopped(Fragment f,
            Bundle savedInstanceState, boolean onlyRecursive) {
        // The bundle is passed upward unchanged along with the fragment.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentStopped(f, savedInstanceState, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentDestroyed event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentDestroyed(Fragment f,
            boolean onlyRecursive) {
        // Forwarded before local callbacks, so ancestors learn of the destroy first.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentDestroyed(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentDetached event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentDetached(Fragment f,
            boolean onlyRecursive) {
        // Each ancestor level receives the detach with onlyRecursive true.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentDetached(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentViewCreated event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentViewCreated(Fragment f, View v,
            Bundle savedInstanceState, boolean onlyRecursive) {
        // The view and bundle go to every ancestor, so all levels observe one view instance.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentViewCreated(f, v, savedInstanceState, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }

    /**
     * Dispatches the FragmentViewDestroyed event to all registered callbacks.
     * @param f the fragment upon which this event occurred
     * @param onlyRecursive if {@code true} dispatches this event only to
     *      callbacks registered with the FragmentManager recursively. If {@code false}
     *      dispatches to all registered callbacks.
     */
    public void dispatchOnFragmentViewDestroyed(Fragment f,
            boolean onlyRecursive) {
        // Sent up the parent chain with onlyRecursive true before the local loop.
        Fragment parent = fragmentManager.getParentFragment();
        if (parent != null) {
            parent.D().getLifecycleCallbacksDispatcher().dispatchOnFragmentViewDestroyed(f, true);
        }
        for (RecursiveCallback entry: callbacks) {
            if (!onlyRecursive || entry.recursive) {
                throw null;
            }
        }
    }
}
