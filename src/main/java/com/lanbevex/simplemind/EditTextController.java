/*
 * Keeps an EditText in step with the mind-map editor's selected node. While the controller is
 * active it is the editor's selection listener. Selecting a node loads its text into the field,
 * and deselecting it writes any change back to the node as markup inside an undo group.
 * textChanged records edits from typing or styling. suppressDepth stops the node write from
 * reloading the field. refreshState derives the enabled state and background from editable,
 * readOnly and active.
 */
package com.lanbevex.simplemind;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.MarkdownFormatter;
import unnamed.MarkupText;
import unnamed.TextFormat;
import unnamed.TextIds;
import unnamed.MaterialColors;

public class EditTextController implements MindMapEditor.SelectionListener
{
    public final EditTextEx editText;
    /**
     * Captured at construction so that refreshState can restore it after the field has been given
     * a flat disabled colour.
     */
    public final Drawable normalBackground;
    public final MindMapEditor editor;
    /**
     * True while a node's text is loaded; editing is allowed only when this is true, readOnly is
     * false and active is true.
     */
    public boolean editable;
    public boolean readOnly;
    public boolean active;
    /**
     * Also set by the setText calls in loadNodeText and onSelectionChanged, so callers reset it
     * right after loading.
     */
    public boolean textChanged;

    /**
     * Non-zero while onItemDeselected writes to the node; selection callbacks triggered by that
     * write then skip reloading the field.
     */
    public int suppressDepth;

    public EditTextController(EditTextEx editText, MindMapEditor editor)
    {
        this.editText = editText;
        normalBackground = editText.getBackground();
        this.editor = editor;

        // Attach for text change detection.
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Record that the text was changed.
                textChanged = true;
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // A style change with no text change still counts as an edit, so formatting-only changes
        // are saved on deselection.
        editText.setStyleAppliedListener(new EditTextEx.StyleAppliedListener()
        {
            @Override
            public void onStyleApplied()
            {
                textChanged = true;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused)
            {
                // Losing focus passes focus to the canvas.
                if (!focused)
                    editor.getCanvas().requestFocus();
            }
        });

        // Allow rich text editing
        editText.setRichText(true);
    }

    @Override
    public void onItemIndexChanged(DesignElement element, int index)
    {
        // Reacts only when the item at index 0 changes.
        if (active && (index == 0) && (suppressDepth == 0))
        {
            loadNodeText((MindNode)element);

            // Reset the text-changed flag.
            textChanged = false;
        }
    }

    @Override
    public void onSelectionChanged(DesignElement element)
    {
        if (active && (editText != null) && (suppressDepth == 0))
        {
            // Reset the text-changed flag.
            textChanged = false;

            // A null selection or a non-node element empties and disables the field instead.
            if ((element != null) && (element.getKind() == DesignElement.ElementKind.Node))
            {
                MindNode node = (MindNode) element;
                loadNodeText(node);
            }
            else
            {
                editText.clearComposingText();
                editText.setText("", TextView.BufferType.NORMAL);
                setEditable(false);
            }

            // Reset the text-changed flag.
            textChanged = false;
        }
    }

    @Override
    public void onCleared()
    {
        editText.clearComposingText();
        editText.setText("", TextView.BufferType.NORMAL);
        textChanged = false;
        setEditable(false);
    }

    @Override
    public void onItemDeselected(DesignElement element)
    {
        // Writes back only after a real edit, on an editable, writable, active controller, and
        // only for node elements.
        if (textChanged && editable && !readOnly && active && (element != null) && (element.getKind() == DesignElement.ElementKind.Node))
        {
            // Reset the text-changed flag.
            textChanged = false;

            MindNode node = (MindNode)element;

            editText.clearComposingText();

            // Get the text from the UI and have the node use it for the label.
            MarkdownFormatter exporter = new MarkdownFormatter(editText.getText(), 0);
            // The editor's spannable is converted to markup; if isUniform reports no mixed
            // styling, the label is stored as plain text, otherwise as RichText1.
            String markupText = exporter.toMarkup();
            TextFormat textFormat = exporter.isUniform() ? TextFormat.PlainText : TextFormat.RichText1;

            // Raised before the undo group and the node update, so selection callbacks they cause
            // leave the field alone.
            ++suppressDepth;

            // The undo group is opened before the node changes, so the label edit can be undone
            // under this name.
            editor.startUndoGroup(MainApplication.getAppResources().getString(TextIds.str_node_edit_undo));

            node.setRichText(markupText, textFormat);

            --suppressDepth;

            // Reset the text-changed flag.
            textChanged = false;
        }
    }

    public EditText getEditText()
    {
        return editText;
    }

    public final void loadNodeText(MindNode node)
    {
        editText.clearComposingText();
        TextFormat textFormat = node.getContentFormat();
        String textContent = node.getRichText();
        // Plain setText is used when the format is not RichText1 or the markup carries no styling;
        // otherwise the markup is rebuilt as a spannable.
        if ((textFormat != TextFormat.RichText1) || MarkupText.isPlainText(textContent))
            editText.setText(textContent);
        else
        {
            // Build styled text from the markup.
            editText.setText(MarkupText.buildSpannable(textContent, 0));
        }

        editText.installActionModeCallbacks();
        setEditable(true);
    }

    /**
     * setEditable, setReadOnly and setActive call refreshState only on an actual change.
     */
    public void setEditable(boolean editable)
    {
        if (this.editable != editable)
        {
            this.editable = editable;
            refreshState();
        }
    }

    public void setReadOnly(boolean readOnly)
    {
        if (this.readOnly != readOnly)
        {
            this.readOnly = readOnly;
            refreshState();
        }
    }

    public void setActive(boolean active)
    {
        if (this.active != active)
        {
            this.active = active;
            if (active)
            {
                // active is already true here, which onSelectionChanged requires before it loads
                // the current selection; only after that is the controller registered for later
                // changes.
                onSelectionChanged(editor.getPrimarySelection());
                editor.setSelectionListener(this);
            }
            else
            {
                // On deactivation the field is cleared before unregistering, so no stale node text
                // remains.
                onCleared();
                editor.setSelectionListener(null);
            }
            refreshState();
        }
    }

    public final void refreshState()
    {
        if (editable && !readOnly && active)
        {
            editText.setEnabled(true);
            editText.setBackground(normalBackground);
        }
        else
        {
            editText.setEnabled(false);
            // When disabled, the background colour follows the night-mode bit of the UI mode.
            boolean darkMode = (editText.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            editText.setBackgroundColor(darkMode ? MaterialColors.NEAR_BLACK : MaterialColors.GREY_MID);
        }
    }
}
