/*
 * Keeps undo and redo stacks of HistoryEntry objects, each pairing a label with a DOM document.
 * record pushes the document saved before a change, clearing redo and trimming the undo stack to
 * maxSize. undo and redo pop the top entry, pass it to onBeforeRestore while it still holds the
 * saved document, then store the caller's current document in that same entry and push it onto the
 * other stack. The listener hears onHistoryChanged after each change to the stacks.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class UndoHistory {
    static public interface HistoryListener {
        void onHistoryChanged();
        void onBeforeRestore(HistoryEntry entry);
    }
    static public class NullHistoryListener implements HistoryListener {
        @Override
        public void onHistoryChanged() {
        }
        @Override
        public void onBeforeRestore(HistoryEntry entry) {
        }
    }

    public final ArrayList<HistoryEntry> redoStack;
    public final ArrayList<HistoryEntry> undoStack;
    public final int maxSize;
    public HistoryListener listener;

    static public final class HistoryEntry {
        public String text;
        public Document document;
        public HistoryEntry(String text, Document document) {
            this.text = text;
            this.document = document;
        }
        static public void setDocument(HistoryEntry entry, Document document) {
            entry.document = document;
        }
        public Document getDocument() {
            return document;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }
    }

    public final void setListener(HistoryListener listener) {
        // A null listener becomes a no-op one, so the calls below need no null check.
        this.listener = listener != null ? listener : new NullHistoryListener();
    }

    public UndoHistory(HistoryListener listener) {
        this.setListener(listener);
        this.maxSize = 30;
        this.undoStack = new ArrayList<HistoryEntry>();
        this.redoStack = new ArrayList<HistoryEntry>();
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    public void undo(Document currentDocument) {
        // Undo last item
        if (!canUndo()) {
            return;
        }

        // Store current document to redo stack
        int lastItem = undoStack.size() - 1;
        HistoryEntry currentEntry = undoStack.get(lastItem);
        undoStack.remove(lastItem);
        listener.onBeforeRestore(currentEntry);
        // Runs after onBeforeRestore, so the listener sees the saved document before it is
        // replaced by the current one for redo.
        HistoryEntry.setDocument(currentEntry, currentDocument);
        redoStack.add(currentEntry);

        // Notify changes
        listener.onHistoryChanged();
    }

    public void redo(Document currentDocument) {
        // Redo last item
        if (!canRedo()) {
            return;
        }

        // Store current document
        int lastItem = redoStack.size() - 1;
        HistoryEntry currentEntry = redoStack.get(lastItem);
        redoStack.remove(lastItem);
        listener.onBeforeRestore(currentEntry);
        // Mirror of undo: the current document goes back on the undo stack in the same entry.
        HistoryEntry.setDocument(currentEntry, currentDocument);
        undoStack.add(currentEntry);

        // Notify changes
        listener.onHistoryChanged();
    }

    public final void pushEntry(HistoryEntry entry) {
        // Store old entry and clear redo stack
        redoStack.clear();
        undoStack.add(entry);

        // Make sure max size is not exceeded
        while (undoStack.size() > maxSize) {
            undoStack.remove(0);
        }

        // Notify changes
        listener.onHistoryChanged();
    }

    public void record(String newEntry, Document oldDocument) {
        // Store document into stack and clear redo stack
        pushEntry(new HistoryEntry(newEntry, oldDocument));
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
        listener.onHistoryChanged();
    }

    public void copyFrom(UndoHistory source) {
        undoStack.clear();
        // Copies entry references, so both histories share the same HistoryEntry objects
        // afterwards.
        undoStack.addAll(source.undoStack);
        redoStack.clear();
        redoStack.addAll(source.redoStack);
        listener.onHistoryChanged();
    }
}
