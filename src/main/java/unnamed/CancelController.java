/*
 * Carries out a one-time cancellation. cancel sets the flags under this object's lock, then calls
 * the listener and the stored platform CancellationSignal outside the lock. It clears
 * cancelInProgress and calls notifyAll even when a callback throws. setCancelListener waits out a
 * running cancel before swapping the listener, and runs a newly set listener at once if cancel has
 * already happened.
 */
package unnamed;

import android.os.CancellationSignal;

@Deprecated
public final class CancelController {
    public Object cancellationSignal;
    public boolean cancelInProgress;
    public boolean canceled;
    public OnCancelListener cancelListener;

    /**
     * Callers must hold this object's monitor, as wait() requires. The loop re-checks the flag
     * after each wake-up or interrupt.
     */
    public final void waitForCancelCompletion() {
        while (cancelInProgress) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Ignored
            }
        }
    }

    public CancelController() {

    }

    public void setCancelListener(OnCancelListener listener) {
        synchronized (this) {
            waitForCancelCompletion();
            if (cancelListener == listener) {
                return;
            }
            cancelListener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }


    public void cancel() {
        OnCancelListener listener;
        Object signal;
        synchronized (this) {
            // A repeated cancel returns here, so cancel runs its callbacks at most once.
            if (canceled) {
                return;
            }
            canceled = true;
            cancelInProgress = true;
            listener = cancelListener;
            signal = cancellationSignal;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signal != null) {
                ((CancellationSignal) signal).cancel();
            }
        } catch (Throwable th) {
            synchronized (this) {
                cancelInProgress = false;
                notifyAll();
                throw th;
            }
        }
        synchronized (this) {
            cancelInProgress = false;
            notifyAll();
        }

    }

    public interface OnCancelListener {
        void onCancel();
    }
}
