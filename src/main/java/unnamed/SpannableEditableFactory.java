/*
 * Singleton Editable factory. getInstance creates it once with double-checked locking on lock, and
 * the constructor looks up the platform class android.text.DynamicLayout$ChangeWatcher by
 * reflection. newEditable then builds editables through WatcherSpannableBuilder.create with that
 * class when it was found, and otherwise uses the default Editable.Factory.
 */
package unnamed;

import android.text.Editable;

public final class SpannableEditableFactory extends Editable.Factory {
    public static final Object lock = new Object();
    public static Class<?> changeWatcherClass = null;
    public static volatile Editable.Factory instance = null;

    public SpannableEditableFactory() {
        try {
            // Passing false skips static initialization of the class; any Throwable leaves
            // changeWatcherClass null.
            changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SpannableEditableFactory.class.getClassLoader());
        } catch (Throwable ignored) {
            // Class not available: fall back to the default factory
        }
    }

    public static Editable.Factory getInstance() {
        // instance is volatile, so the unlocked first check sees a fully built object; the second
        // check under lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SpannableEditableFactory();
                }
            }
        }
        return instance;
    }

    @Override // android.text.Editable.Factory
    public Editable newEditable(CharSequence charSequence) {
        Class<?> cls = changeWatcherClass;
        return cls != null ? WatcherSpannableBuilder.create(cls, charSequence) : super.newEditable(charSequence);
    }
}
