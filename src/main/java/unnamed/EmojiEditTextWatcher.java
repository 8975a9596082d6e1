/*
 * Watches an EditText and passes changed text to the object returned by
 * androidx.emoji2.text.c.c(). onTextChanged acts only when the watcher is enabled, outside edit
 * mode, and when the edit did not shrink the text. What it does then depends on the value of e().
 * For 0 or 3 it passes a lazily built EditTextInitCallback to t(), and that callback's b() reruns
 * processEditText with type 1. setEnabled hands any existing callback to u() and, when turning on,
 * calls processEditText with the current e().
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EmojiEditTextWatcher implements TextWatcher {
    public final EditText editText;
    public final boolean checkFocus;
    public androidx.emoji2.text.c.f spanWatcher;
    /**
     * Starts at Integer.MAX_VALUE and is passed unchanged, together with emojiFlags, as the last
     * two arguments of s().
     */
    public int maxEmojiCount = 2147483647;
    public int emojiFlags = 0;
    public boolean enabled;

    public EmojiEditTextWatcher(EditText editText, boolean checkFocus) {
        this.editText = editText;
        this.checkFocus = checkFocus;
        this.enabled = true;
    }

    /**
     * Does nothing unless emojiType is 1 and the view is non-null and attached. The selection is
     * read before p() rewrites the editable and is put back afterwards.
     */
    public static void processEditText(EditText editText, int emojiType) {
        if(emojiType == 1) {
            if(editText != null && editText.isAttachedToWindow()) {
                Editable editable = editText.getEditableText();
                int selectionStart = Selection.getSelectionStart(editable);
                int selectionEnd = Selection.getSelectionEnd(editable);
                androidx.emoji2.text.c.c().p(editable);
                EmojiInputFilter.restoreSelection(editable, selectionStart, selectionEnd);
            }
        }
    }

    public final androidx.emoji2.text.c.f getSpanWatcher() {
        if(this.spanWatcher == null) {
            this.spanWatcher = new EmojiEditTextWatcher.EditTextInitCallback(this.editText);
        }

        return this.spanWatcher;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if(!this.editText.isInEditMode()) {
            if(!this.shouldSkip()) {
                // Edits that remove more characters than they insert are skipped. For example,
                // replacing 3 characters with 1 (before 3, count 1) does nothing.
                if(before <= count) {
                    if(charSequence instanceof Spannable) {
                        int emojiType = androidx.emoji2.text.c.c().e();
                        switch(emojiType) {
                            case 0:
                            case 3:
                                androidx.emoji2.text.c.c().t(this.getSpanWatcher());
                                break;
                            case 1:
                                Spannable spannable = (Spannable)charSequence;
                                // Only the inserted range is processed. For example, typing 2
                                // characters at offset 5 covers 5 to 7.
                                androidx.emoji2.text.c.c().s(spannable, start, start + count, this.maxEmojiCount, this.emojiFlags);
                                break;
                            case 2:
                            default:
                                break;
                        }

                    }
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        if(this.enabled != enabled) {
            if(this.spanWatcher != null) {
                // This runs on every change of enabled, in either direction, whenever a callback
                // exists. The field keeps the callback, so getSpanWatcher reuses it later.
                androidx.emoji2.text.c.c().u(this.spanWatcher);
            }

            this.enabled = enabled;
            if(enabled) {
                // processEditText acts only when e() returns 1, so for other values turning on
                // does nothing more.
                processEditText(this.editText, androidx.emoji2.text.c.c().e());
            }

        }
    }

    public final boolean shouldSkip() {
        // Skips when disabled, or when checkFocus is false and the static i() returns false.
        return !this.enabled || !this.checkFocus && !androidx.emoji2.text.c.i();
    }

    public void afterTextChanged(Editable editable) {

    }

    public static class EditTextInitCallback extends androidx.emoji2.text.c.f {
        public final Reference<EditText> editTextRef;

        public EditTextInitCallback(EditText editTextRef) {
            // A weak reference does not keep the view reachable. get() may later return null,
            // which processEditText ignores.
            this.editTextRef = new WeakReference(editTextRef);
        }

        public void b() {
            super.b();
            // Always passes type 1, so the editable is processed whatever e() returns at this
            // point.
            EmojiEditTextWatcher.processEditText((EditText)this.editTextRef.get(), 1);
        }
    }
}
