/*
 * Text editor widget that formats the current selection in one of two ways: it either wraps the
 * selection in markup characters or toggles Android character spans over it. The richText flag
 * picks the way. FormatActionCallback builds the floating action-mode menu and sends each menu
 * item id to the markup or span routines on the editor. The span routines read a normalized
 * SelectionRange, remove and re-add spans so that only the selected interval changes, restore the
 * selection and notify styleAppliedListener. Key presses for Escape, Ctrl+Enter, Ctrl+D and
 * Shift+Tab go to the completion and Shift+Tab listeners when those listeners are set.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.CustomStyleSpan;
import unnamed.PlainStrikethroughSpan;
import unnamed.ResourceIds;
import unnamed.SubscriptMarkerSpan;
import unnamed.SuperscriptMarkerSpan;
import unnamed.UnderlineSpanCompat;
import unnamed.MarkupParser;

/**
 * Listeners are public fields that may stay null, so every callback site checks them before
 * calling.
 */
public class EditTextEx extends EditText {
    /**
     * Completion listener interface. Informs initiator about completion or cancel,
     */
    public interface CompletionListener {
        /**
         * Complete editing request.
         */
        void commit();

        /**
         * Cancel editing.
         */
        void cancel();

    }

    /**
     * Completion listener for commit/cancel operations.
     */
    public CompletionListener completionListener;

    /**
     * Whether styles are applied as rich text spans instead of markup characters.
     */
    public boolean richText;

    /**
     * Style appled listener.
     */
    public interface StyleAppliedListener {
        /**
         * Called after a routine changes the text or its spans, so the owner can react to the new
         * content.
         */
        void onStyleApplied();
    }

    /**
     * Style applied listener.
     */
    public StyleAppliedListener styleAppliedListener;

    /**
     * Shift+Tab handler.
     */
    public ShiftTabListener shiftTabListener;

    /**
     * Allows Shift+Tab handler.
     */
    public interface ShiftTabListener {
        /**
         * Invoked from onKeyDown instead of the default Tab handling when Shift is held.
         */
        void onShiftTab();
    }

    public void setShiftTabHandler(ShiftTabListener handler) {
        shiftTabListener = handler;
    }

    /**
     * Action mode with style actions.
     *
     */
    public static class FormatActionCallback implements ActionMode.Callback {
        /**
         * The editor whose text the menu items change; the callback holds no text state of its
         * own.
         */
        public final EditTextEx editor;
        /**
         * Controls only which menu items onCreateActionMode adds; editor.richText decides how a
         * clicked item is applied.
         */
        public final boolean richMode;

        public FormatActionCallback(EditTextEx editor, boolean richMode) {
            this.editor = editor;
            this.richMode = richMode;
        }

        /**
         * Maps item ids 1–6 to the markup strings that are inserted around the selection, and id 7
         * to stripping all markup. Any other id leaves wrapWith empty and returns false, so the
         * click is not consumed.
         */
        public final boolean applyMarkupItem(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            String wrapWith = "";
            if (id == 1) {
                wrapWith = "*";
            } else if (id == 2) {
                wrapWith = "_";
            } else if (id == 3) {
                wrapWith = "~";
            } else if (id == 4) {
                wrapWith = "~~";
            } else if (id == 5) {
                wrapWith = "^^";
            } else if (id == 6) {
                wrapWith = ",,";
            } else if (id == 7) {
                // Replaces the whole text, not just the selection, with the markup-free version.
                // The listener is then notified directly, because insertWrapping is skipped on
                // this path.
                editor.setText(MarkupParser.stripMarkup(editor.getText().toString()));
                mode.finish();
                if (editor.styleAppliedListener != null)
                    editor.styleAppliedListener.onStyleApplied();
                return true;
            }

            if (!wrapWith.isEmpty()) {
                boolean result = editor.insertWrapping(wrapWith);
                mode.finish();
                return result;
            } else {
                return false;
            }
        }

        /**
         * Uses the same ids as applyMarkupItem, but toggles spans: bold and italic as Typeface
         * style bits, underline and strikethrough as span classes, and superscript and subscript
         * through applyScript. Id 7 clears every CharacterStyle in the text.
         */
        public final boolean applyStyleItem(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == 1) {
                editor.applyStyle(android.graphics.Typeface.BOLD);
            } else if (id == 2) {
                editor.applyStyle(android.graphics.Typeface.ITALIC);
            } else if (id == 3) {
                editor.applySpan(UnderlineSpanCompat.class);
            } else if (id == 4) {
                editor.applySpan(PlainStrikethroughSpan.class);
            } else if (id == 5) {
                editor.applyScript(true);
            } else if (id == 6) {
                editor.applyScript(false);
            } else if (id == 7) {
                editor.removeCharacterStyles();
            } else {
                return false;
            }

            mode.finish();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The flag is read at click time, so changing richText while a menu is open affects
            // the next click.
            if (editor.richText)
                return applyStyleItem(mode, item);
            else
                return applyMarkupItem(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                // The selection callback passes true and gets all seven items. The caret-only
                // insertion callback passes false and gets only clear formatting.
                if (richMode) {
                    menu.add(Menu.NONE, 1, 196609, ResourceIds.formatBold);
                    menu.add(Menu.NONE, 2, 196610, ResourceIds.formatItalic);
                    menu.add(Menu.NONE, 3, 196611, ResourceIds.formatUnderline);
                    menu.add(Menu.NONE, 4, 196612, ResourceIds.formatStrikethrough);
                    menu.add(Menu.NONE, 5, 196613, ResourceIds.formatSuperscript);
                    menu.add(Menu.NONE, 6, 196614, ResourceIds.formatSubscript);
                }
                menu.add(Menu.NONE, 7, 196615, ResourceIds.clearFormatting);
            } catch (Exception x) {
                x.printStackTrace();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void logDebug(String message) {
    }

    public void setStyleAppliedListener(StyleAppliedListener styler) {
        styleAppliedListener = styler;
    }

    /**
     * Removes spans over the whole text, not just the selection, and notifies only when at least
     * one span was removed.
     */
    public final void removeCharacterStyles() {
        Editable text = getText();

        CharacterStyle[] characterStyles = text.getSpans(0, length(), CharacterStyle.class);

        for (CharacterStyle currentStyle : characterStyles) {
            text.removeSpan(currentStyle);
        }

        if (characterStyles.length > 0) {
            if (styleAppliedListener != null)
                styleAppliedListener.onStyleApplied();
        }
    }

    /**
     * The insert at the end of the selection happens first, so the start offset is still valid for
     * the second insert. Example: "abc" with selection 1..2 and "*" becomes "ab*c" and then
     * "a*b*c". The new selection 1..4 covers "*b*". An invalid selection changes nothing, but the
     * method still returns true.
     */
    public final boolean insertWrapping(final String wrapWith) {
        if (wrapWith.isEmpty())
            return false;

        int len = length();
        int start = getSelectionStart();
        int end = getSelectionEnd();


        if (start >= 0 && start <= len && end >= 0 && end <= len) {
            int selStart = Math.min(start, end);
            int selEnd = Math.max(start, end);

            Editable text = getEditableText();
            text.insert(selEnd, wrapWith);
            text.insert(selStart, wrapWith);

            // An empty selection places the caret between the inserted markers
            if (selStart == selEnd) {
                setSelection(wrapWith.length() + selStart, selStart + wrapWith.length());
            } else {
                setSelection(selStart, selEnd + wrapWith.length() * 2);
            }

            if (styleAppliedListener != null)
                styleAppliedListener.onStyleApplied();
        }

        return true;
    }

    /**
     * Toggles superscript (true) or subscript (false) on the selection. The current state is read
     * only from the first run of spans, from start up to the next span transition. In the bits
     * value, 1 means superscript seen and 2 means subscript seen.
     */
    public final void applyScript(boolean startScript) {
        Editable text = getText();
        int len = text.length();
        SelectionRange range = new SelectionRange(this);
        int start = range.start;
        int end = range.end;


        if (start >= 0 && start <= len && end >= 0 && end <= len) {
            CharacterStyle[] spans = text.getSpans(start, text.nextSpanTransition(start, end, CharacterStyle.class), CharacterStyle.class);

            int bits = 0;

            for (CharacterStyle span : spans) {
                if (span instanceof SuperscriptSpan)
                    bits |= 1;
                else if (span instanceof SubscriptSpan)
                    bits |= 2;
            }

            // Set state to normal if both markups are present
            if (bits == 3)
                bits = 0;

            // Collects every superscript or subscript span that overlaps the selection. Each one
            // is removed, and the parts that stick out past the selection are kept.
            spans = text.getSpans(start, end, CharacterStyle.class);

            for (CharacterStyle span : spans) {
                if (span instanceof SuperscriptSpan || span instanceof SubscriptSpan) {
                    // Reinstate span for the remaining interval
                    try {
                        int spanStart = text.getSpanStart(span);

                        if (spanStart < start) {
                            // Reinstating the part outside the selection needs a no-argument
                            // constructor on the span class. If creating the instance fails, the
                            // trace is printed and that outside part is lost, because the span is
                            // still removed below.
                            text.setSpan(span.getClass().newInstance(), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        int spanEnd = text.getSpanEnd(span);

                        if (spanEnd > end) {
                            text.setSpan(span.getClass().newInstance(), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }

                    text.removeSpan(span);
                }
            }

            // No new span is added when the requested script was already on the first run, so the
            // removal above is the toggle off. When the first run held both scripts, bits is 0 and
            // the requested script is applied.
            if (startScript) {
                if (bits != 1)
                    text.setSpan(new SuperscriptMarkerSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (bits != 2)
                    text.setSpan(new SubscriptMarkerSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Restores the normalized selection, because the span edits may have moved the
            // selection.
            setSelection(start, end);

            if (styleAppliedListener != null)
                styleAppliedListener.onStyleApplied();
        }
    }

    /**
     * Toggles a span class over the selection. spanClass must have a no-argument constructor,
     * because new instances are created by reflection.
     */
    public final void applySpan(Class spanClass) {
        Editable text = getText();
        int len = text.length();
        SelectionRange range = new SelectionRange(this);
        int start = range.start;
        int end = range.end;


        if (start >= 0 && start <= len && end >= 0 && end <= len) {
            // Only the first run decides presence. Example: underline over 0..2 with selection
            // 0..5 counts as present, and the whole selection loses underline.
            Object[] spans = text.getSpans(start, text.nextSpanTransition(start, end, spanClass), spanClass);

            boolean hasStyles = (spans.length > 0);

            spans = text.getSpans(start, end, spanClass);

            // These track the earliest start before the selection and the latest end after it,
            // across all removed spans. Several overlapping spans therefore come back as at most
            // one span on each side.
            int spanStart = Integer.MAX_VALUE;
            int spanEnd = -1;

            for (Object span : spans) {
                int actualStart = text.getSpanStart(span);
                if (actualStart < start) {
                    spanStart = Math.min(spanStart, actualStart);
                }
                int actualEnd = text.getSpanEnd(span);
                if (actualEnd > end) {
                    spanEnd = Math.max(spanEnd, actualEnd);
                }

                text.removeSpan(span);
            }

            // Apply the span to the selection if it was absent and reinstate the parts outside the selection
            try {
                if (!hasStyles) {
                    text.setSpan(spanClass.newInstance(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Example: underline 0..10 and selection 3..5. The span is removed, then 0..3 and
                // 5..10 are re-added, so only 3..5 loses underline.
                if (spanStart < start) {
                    text.setSpan(spanClass.newInstance(), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > end) {
                    text.setSpan(spanClass.newInstance(), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception x) { 
                x.printStackTrace();
            }

            setSelection(start, end);

            if (styleAppliedListener != null)
                styleAppliedListener.onStyleApplied();
        }
    }

    /**
     * Style is a Typeface bit mask. Bits are toggled per span, so a bold-italic span keeps italic
     * when bold is switched off.
     */
    public final void applyStyle(int style) {
        Editable text = getText();
        int len = text.length();
        SelectionRange range = new SelectionRange(this);
        int start = range.start;
        int end = range.end;


        if (start >= 0 && start <= len && end >= 0 && end <= len) {
            logDebug("PRE-log -----");
            StyleSpan[] spans = text.getSpans(start, text.nextSpanTransition(start, end, StyleSpan.class), StyleSpan.class);

            boolean hasStyle = false;


            // Check if a similar style is found in the selection range
            for (StyleSpan span : spans) {
                // Any shared bit counts. Toggling bold where the first run is bold-italic
                // therefore takes the removal branch.
                if ((span.getStyle() & style) != 0) {
                    hasStyle = true;
                    break;
                }
            }

            spans = text.getSpans(start, end, StyleSpan.class);

            // The new span is laid over the selection without merging with existing spans.
            // Overlapping StyleSpans combine when the text is drawn.
            if (!hasStyle) {
                // Apply the style to the whole selection
                text.setSpan(new CustomStyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Find intervals, which extend either before or after the selection range, and reapply them there
                for (StyleSpan span : spans) {
                    // Skip no style
                    if (span.getStyle() == 0)
                        continue;

                    int spanEnd;

                    int spanStart = text.getSpanStart(span);

                    if (spanStart < start) {
                        // The full original style is kept outside the selection. Only the overlap
                        // loses the toggled bit.
                        text.setSpan(new CustomStyleSpan(span.getStyle()), spanStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    spanEnd = text.getSpanEnd(span);

                    if (spanEnd > end) {
                        text.setSpan(new CustomStyleSpan(span.getStyle()), end, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Disable the style for the selection range.
                    // Either set smaller interval with the masked style,
                    // or not.
                    int newStyle = span.getStyle() & ~style;

                    // Example: a style-3 span over 0..10, selection 2..4, toggling bold (1). The
                    // result is 3 on 0..2, 3 on 4..10 and 2 on 2..4.
                    if (newStyle != 0) {
                        int masked_start = Math.max(start, spanStart);
                        int masked_end = Math.min(end, spanEnd);
                        // A span that only touches the selection edge gives an empty overlap. For
                        // example, a span 0..2 with selection 2..4 gives masked_start = masked_end
                        // = 2, so no zero-length span is created.
                        if (masked_end > masked_start) {
                            text.setSpan(new CustomStyleSpan(newStyle), masked_start, masked_end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Remove the old interval
                    text.removeSpan(span);
                }
            }

            setSelection(start, end);

            if (styleAppliedListener != null)
                styleAppliedListener.onStyleApplied();

            logDebug("POST-log -------");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The checks run in order: Escape with no modifiers cancels, Ctrl+Enter or Ctrl+D commits,
        // and Shift+Tab goes to shiftTabListener. When the matching listener is null, the key
        // falls through to the default EditText handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.hasNoModifiers() && keyCode == KeyEvent.KEYCODE_ESCAPE) {
                if (completionListener != null) {
                    completionListener.cancel();
                    return true;
                }
            }
            if (event.isCtrlPressed() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_D)) {
                if (completionListener != null) {
                    completionListener.commit();
                    return true;
                }
            }

            if (event.isShiftPressed() && keyCode == KeyEvent.KEYCODE_TAB) {
                if (shiftTabListener != null) {
                    shiftTabListener.onShiftTab();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setRichText(boolean value) {
        richText = value;
    }

    /**
     * Configures action mode menu items.
     */
    public void installActionModeCallbacks() {
        // The insertion callback (caret only) shows just clear formatting. The selection callback
        // shows the full formatting menu.
        setCustomInsertionActionModeCallback(new FormatActionCallback(this, false));
        setCustomSelectionActionModeCallback(new FormatActionCallback(this, true));
    }

    /// ----------------------------------------------------------------------------------
    /// Static helper class implementations
    /// ----------------------------------------------------------------------------------

    public static class SelectionRange {
        /**
         * After construction, start is always less than or equal to end. Both are -1 when the view
         * reports no selection, and the callers reject that through their >= 0 checks.
         */
        public int start;
        public int end;

        public SelectionRange(TextView textView) {
            start = textView.getSelectionStart();
            end = textView.getSelectionEnd();

            // The selection can be reversed when the anchor is after the caret, for example start
            // 7 and end 3. Swapping them gives 3..7, which the span routines use as an interval.
            if (start > end) {
                int x = start;
                start = end;
                end = x;
            }
        }
    }

}
