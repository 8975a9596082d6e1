/*
 * Keeps one shared, lazily created queue of items built from document ids, and tells a single
 * listener about the newest entry. Adding an item, removing one, focusing the last one and
 * swapping listeners each report the last item's value. A removal that empties the list reports
 * onQueueEmpty instead.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;

import unnamed.QueueItem;

public class ItemQueue {
    public final ArrayList<QueueItem> items = new ArrayList<>();
    public ItemQueue.Listener listener;
    public static ItemQueue instance;

    public interface Listener {
        void onQueueEmpty();

        void onItemAdded(String documentId);
    }

    public static ItemQueue getInstance() {
        if (instance == null)
            instance = new ItemQueue();
        return instance;
    }

    /**
     * Clears the listener only when `target` is still the current one, so an older listener cannot
     * detach a newer one.
     */
    public void removeListener(Listener target) {
        if (listener == target)
            setListener(null);
    }

    public void removeItem(QueueItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            if (listener != null) {
                if (items.size() == 0)
                    listener.onQueueEmpty();
                else
                    listener.onItemAdded(items.get(items.size() - 1).getValue());
            }
        }
    }

    /**
     * Only focusing the last item notifies the listener. Earlier items are ignored.
     */
    public void onItemFocused(QueueItem item) {
        int index = items.indexOf(item);
        if (index != -1 && index == items.size() - 1)
            if (listener != null)
                listener.onItemAdded(item.getValue());
    }

    /**
     * With a non-empty queue, the outgoing listener gets onQueueEmpty and the incoming one is told
     * the last item's value. Setting the same listener again does nothing.
     */
    public void setListener(Listener value) {
        if (listener != value) {
            int itemCount = items.size();
            if (listener != null && itemCount > 0)
                listener.onQueueEmpty();
            listener = value;
            if (listener != null && itemCount > 0)
                listener.onItemAdded(items.get(itemCount - 1).getValue());
        }
    }

    public QueueItem addItem(String documentId) {
        QueueItem item = new QueueItem(documentId);
        items.add(item);
        if (listener != null)
            listener.onItemAdded(documentId);
        return item;
    }
}
