/*
 * An input filter that runs newly entered text through EmojiCompat once emoji data has loaded.
 * While loading it returns text unchanged and registers a single, lazily created
 * WeakEmojiProcessor as init callback. When loading finishes, that callback reprocesses the view's
 * whole text, sets it back and restores the selection. In layout previews, after a failed load, or
 * when the view's own current text is inserted into an empty destination, text passes through
 * untouched.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EmojiInputFilter implements InputFilter {

    // Re-processes the text of the view once emoji loading has finished.
    public static class WeakEmojiProcessor extends EmojiCompat.InitCallback {
        /**
         * Weak references let the view and the filter be collected while this callback stays
         * registered with EmojiCompat, so either get may return null.
         */
        public final Reference<TextView> viewRef;
        public final Reference<EmojiInputFilter> filterRef;

        public WeakEmojiProcessor(TextView view, EmojiInputFilter filter) {
            viewRef = new WeakReference<>(view);
            filterRef = new WeakReference<>(filter);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            final TextView tv = viewRef.get();
            // isInstalled returns false for a null view or filter, so tv is non-null past this
            // check; reprocessing needs the filter still installed and the view attached.
            if (isInstalled(tv, filterRef.get()) && tv.isAttachedToWindow()) {
                final CharSequence original = tv.getText();
                final CharSequence newText = EmojiCompat.get().process(original);

                // Identity comparison: setText is skipped when process hands back the very same
                // object.
                if (original != newText) {
                    // Offsets are read before setText; a value of -1 means the text has no such
                    // selection mark.
                    final int selStart = Selection.getSelectionStart(newText);
                    final int selEnd = Selection.getSelectionEnd(newText);

                    tv.setText(newText);
                    // Put the previous selection back on the new text.
                    if (newText instanceof Spannable) {
                        restoreSelection((Spannable) newText, selStart, selEnd);
                    }
                }
            }
        }

        /* Returns true if the filter has been installed on the textView already, false otherwise. */
        public final boolean isInstalled(final TextView textView, final InputFilter filter) {
            if ((filter == null) || (textView == null)) {
                return false;
            }
            final InputFilter[] filters = textView.getFilters();
            if (filters == null) {
                return false;
            }
            for (int i = 0; i < filters.length; ++i) {
                if (filters[i] == filter) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only non-negative bounds are applied: both give a range, one alone gives a cursor, none
     * leaves the text as is. Example: (3, -1) puts the cursor at 3.
     */
    public static void restoreSelection(Spannable newText, int newStart, int newEnd) {
        if (newStart >= 0 && newEnd >= 0) {
            Selection.setSelection(newText, newStart, newEnd);
        } else if (newStart >= 0) {
            Selection.setSelection(newText, newStart);
        } else if (newEnd >= 0) {
            Selection.setSelection(newText, newEnd);
        }
    }

    public final TextView textView;
    /**
     * Created at most once by getWatcher, so every filter call while loading registers the same
     * callback object.
     */
    public EmojiCompat.InitCallback watcher;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    public final EmojiCompat.InitCallback getWatcher() {
        if (watcher == null) {
            watcher = new WeakEmojiProcessor(textView, this);
        }

        return watcher;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {

        // Layout editor previews skip EmojiCompat entirely.
        if (textView.isInEditMode()) {
            return source;
        }

        final int state = EmojiCompat.get().getLoadState();
        switch (state) {
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                // Emoji are not loaded yet: process the text once they are.
                EmojiCompat.get().registerInitCallback(getWatcher());
                return source;

            case EmojiCompat.LOAD_STATE_FAILED:
                return source;

            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                // the view's own text set again as a whole is left as it is
                if (isWholeStringReplacement(dstart, dend, dest, source)) {
                    return source;
                }

                // A null source breaks out of the switch and is returned as null.
                if (source == null) {
                    break;
                }

                // only the inserted part is processed
                if (start != 0 || end != source.length()) {
                    source = source.subSequence(start, end);
                }

                return EmojiCompat.get()
                        .process(source, 0, source.length());
        }

        return source;
    }

    private boolean isWholeStringReplacement(int dstart, int dend, Spanned dest,
                                             CharSequence source) {
        // True only for an insertion at offset 0 into an empty destination whose source is the
        // object the view's getText currently returns.
        return dend == 0 && dstart == 0 && (dest.length() == 0) && (source == textView.getText());
    }
}
