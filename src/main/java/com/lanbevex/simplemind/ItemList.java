/*
 * Keeps an ordered list of SelectionTracker items for one MindMapEditor and reports changes to a
 * single listener. Each mutation goes through scheduleChange, which notifies at once or, inside a
 * beginBatch/endBatch pair, records a pending refresh that is delivered when the outermost batch
 * closes. The frozen flag, set by destroy and cleared by enable, stops notifyChanged from doing
 * anything.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.SelectionTracker;

public class ItemList {

    static public interface ChangeListener {
        void onItemRemoved(SelectionTracker tracker);
        void onCleared();
        void onChanged();
    }

    public final MindMapEditor document;
    public final ArrayList<SelectionTracker> items;
    /**
     * Nesting depth of open batches. beginBatch and endBatch must be paired, or change
     * notifications stay deferred.
     */
    public int suspendDepth;
    /**
     * Set by scheduleChange while a batch is open, and reset only when the outermost batch opens.
     */
    public boolean pendingRefresh;
    public ChangeListener listener;
    public boolean frozen;

    public ItemList(MindMapEditor document) {
        this.document = document;
        this.items = new ArrayList<>();
    }

    public SelectionTracker appendItem() {
        return insertItem(size());
    }

    public SelectionTracker insertItem(int position) {
        SelectionTracker tracker = new SelectionTracker(this.document);
        this.items.add(position, tracker);
        scheduleChange();
        return tracker;
    }

    /**
     * Freezes the list before clearing it, so later changes send nothing until enable. The
     * listener is called directly here because notifyChanged would skip it.
     */
    public void destroy() {
        frozen = true;
        this.items.clear();
        if(this.listener != null) {
            this.listener.onCleared();
            this.listener.onChanged();
        }
    }

    public void beginBatch() {
        ++this.suspendDepth;
        // Only the outermost batch resets the flag, so a change made in an inner batch still
        // reaches the final endBatch.
        if(this.suspendDepth == 1)
            this.pendingRefresh = false;
    }

    public void clear() {
        items.clear();
        if(this.listener != null)
            this.listener.onCleared();
        scheduleChange();
    }

    public int size() { return items.size(); }

    public final void notifyChanged() {
        if(!frozen) {
            // Makes the document content visible before the listener hears of the change.
            this.document.setContentVisible(true);
            if(listener != null)
                this.listener.onChanged();
        }
    }

    public void enable() {
        frozen = false;
        if(listener != null)
            this.listener.onChanged();
    }

    public void endBatch() {
        --this.suspendDepth;
        // Example: two nested batches around one insert: depth goes from 2 to 1 with no
        // notification, then from 1 to 0 with one notification.
        if(this.suspendDepth == 0 && this.pendingRefresh)
            this.notifyChanged();
    }

    public boolean isEmpty() {
        return this.items.size() == 0;
    }

    public MindMapEditor getDocument() {
        return document;
    }

    /**
     * Moves the item by adjacent swaps, so the items in between keep their order. For example,
     * moving index 3 to 1 in [a,b,c,d] gives [a,d,b,c]. Equal positions return false and send no
     * change.
     */
    public boolean moveItem(int position, int newPosition) {
        if(position == newPosition)
            return false;
        if(position > newPosition) {
            while(position > newPosition) {
                Collections.swap(items, position, position - 1);
                position--;
            }
        } else {
            while(position < newPosition) {
                Collections.swap(items, position, position + 1);
                position++;
            }
        }
        scheduleChange();
        return true;
    }

    public void removeItem(int position) {
        // The listener receives the removed tracker before the general change notification.
        SelectionTracker item = items.remove(position);
        if(this.listener != null)
            this.listener.onItemRemoved(item);
        scheduleChange();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public ArrayList<SelectionTracker> getItems() {
        return items;
    }

    // While a batch is open the notification is deferred until endBatch.
    public final void scheduleChange() {
        if(suspendDepth > 0) {
            this.pendingRefresh = true;
        } else {
            this.notifyChanged();
        }
    }
}
