/*
 * Holds an int bit set and reports each change to one listener. Nested suspend and resume calls
 * batch these reports: while suspended, a change only marks the object dirty, and the final resume
 * sends a single onChanged if anything changed. setFlags sends nothing when the value is
 * unchanged.
 */
package com.lanbevex.simplemind;

import android.graphics.Color;

public class DeferredFlags
{
    static public final int transparent = Color.argb(0, 1, 2, 3);

    public int flags;
    public int suspendCount;
    public boolean dirty;
    public Listener listener;

    public interface Listener {
        void onChanged();
    }

    public void setFlags(int flags) {
        if (this.flags == flags)
            return;

        this.flags = flags;
        notifyChanged();
    }

    public int getFlags() {
        return flags;
    }
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
    public boolean isAnyFlagSet() {
        return flags != 0;
    }
    public void setFlag(int flag, boolean set) {
        int f = flags;
        if (set)
            setFlags(f | flag);
        else
            setFlags(f & ~flag);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Suspending changes

    public void suspend() {
        // Only the outermost suspend clears dirty, and only the outermost resume checks it; inner
        // pairs only adjust the count. For example, suspend, suspend, two flag changes, resume,
        // resume gives one onChanged.
        if (++suspendCount == 1)
            setSuspended(true);
    }
    public void resume() {
        if (--suspendCount == 0)
            setSuspended(false);
    }
    public void setSuspended(boolean value) {
        if (value) {
            this.dirty = false;
            return;
        }

        if (!this.dirty)
            return;

        // When value == false and the dirty flag was set, changes need to be notified.
        notifyChanged();
    }

    public void notifyChanged() {
        if (suspendCount != 0) {
            this.dirty = true;
            return;
        }

        if (this.listener != null)
            this.listener.onChanged();
    }

}
