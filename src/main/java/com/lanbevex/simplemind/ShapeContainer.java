/*
 * Keeps an ordered list of content items (images and text) inside a design element, and can lay
 * them out, hit-test them and reorder, move or remove them. Each change is reported through
 * notifyChanged to the owner's requestRedraw. List order acts as stacking order: findItemAt checks
 * the last item first, so new items added at the end sit on top.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import unnamed.ContentItem;

public class ShapeContainer extends DesignElement {

    /**
     * The list is public and mutable, and its order is the hit-test order, so direct edits change
     * which item is picked.
     */
    public final ArrayList<ContentItem> items = new ArrayList<>();

    public ShapeContainer(MindMapEditor editor) {
        super(editor);
    }

    /**
     * Returns null for a container that is not a MindNode, so callers must check before using it.
     */
    public MindNode asMindMap() {
        return this instanceof MindNode ? (MindNode)this : null;
    }

    public void layoutItems() {
        for (ContentItem item: items) {
            item.updateLayout();
        }
    }

    /**
     * Only grows the given rectangle and never resets it, so the caller must seed it first; with
     * no items it is left unchanged.
     */
    public void unionBounds(RectF result) {
        if (items.size() > 0) {
            for (ContentItem item: items) {
                result.union(item.getBounds());
            }
        }
    }

    public void invalidateTextItems() {
        for (ContentItem item: items) {
            if (item instanceof TextItem) {
                ((TextItem)item).onChanged();
            }
        }
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }

    public void resetPosition(ContentItem item) {
        item.setPosition(0, 0);
    }

    /**
     * Only ImageElement items get the event; other kinds are ignored.
     */
    public void setLinkProperty(String link, int flag) {
        for (ContentItem item: items) {
            if (item instanceof ImageElement) {
                ((ImageElement)item).onFileEvent(link, flag);
            }
        }
    }

    /**
     * Walks from the end so the topmost item wins: with items [A, B] both under the point, B is
     * returned. The exclude argument lets a dragged item skip itself; the result is null when
     * nothing is hit.
     */
    public ContentItem findItemAt(PointF location, ContentItem exclude) {
        for (int i = items.size() - 1; i >= 0; --i) {
            ContentItem overlay = items.get(i);
            if (exclude != null && overlay == exclude) {
                continue;
            }
            if (overlay.hitTest(location)) {
                return overlay;
            }
        }
        return null;
    }

    public void notifyChanged(ContentItem item) {
        owner.requestRedraw(item);
    }

    /**
     * Appends at the end, so the new image is topmost for findItemAt.
     */
    public ImageElement addLink(String fileName, String note) {
        ImageElement img = new ImageElement(this, fileName, note);
        items.add(img);
        notifyChanged(img);
        return img;
    }

    public TextItem addTextItem() {
        TextItem ti = new TextItem(this);
        items.add(ti);
        notifyChanged(ti);
        return ti;
    }

    /**
     * Matches the name against each item's GUID, not its text, and only among items whose hasText
     * is true; the first match in list order is returned.
     */
    public DesignElement findByName(String name) {
        for (ContentItem item: items) {
            if (item.hasText() && item.getGuid().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Tests getKind rather than the class, so any item reporting the Image kind counts.
     */
    public boolean hasImages() {
        if (items.size() > 0) {
            for (ContentItem item: items) {
                if (item.getKind() == ElementKind.Image) {
                    return true;
                }
            }
        }
        return false;
    }

    public int indexOfItem(ContentItem item) {
        return items.indexOf(item);
    }

    /**
     * A newIndex outside the list is ignored. The old slot comes from item.getIndex, so this
     * relies on that matching the item's list position. Example: [A, B, C] moving A to 2 removes
     * index 0 to give [B, C], then inserts at 2 to give [B, C, A].
     */
    public void moveItemTo(final ContentItem item, int newIndex) {
        if (newIndex >= 0 && newIndex < items.size()) {
            int oldIndex = item.getIndex();
            if (oldIndex >= 0 && oldIndex != newIndex) {
                items.remove(oldIndex);
                items.add(newIndex, item);
                notifyChanged(item);
            }
        }
    }

    /**
     * A null target or this same container does nothing. The item's position is reset to 0,0 in
     * its new container, the new container is notified with the item, and this one with null.
     */
    public void moveToContainer(ContentItem item, ShapeContainer newContainer) {
        if (newContainer == null || newContainer == this) {
            return;
        }
        items.remove(item);
        newContainer.items.add(item);
        item.setContainer(newContainer);
        resetPosition(item);
        newContainer.notifyChanged(item);
        notifyChanged(null);
    }

    /**
     * Always removes the head through removeItem, so each item has its container cleared and a
     * redraw is requested; each pass shrinks the list.
     */
    public void removeAllItems() {
        while (items.size() > 0) {
            final ContentItem item = items.get(0);
            removeItem(item);
        }
    }

    /**
     * Items not in this list are ignored; the item's container link is cleared before it is
     * removed.
     */
    public void removeItem(ContentItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            item.setContainer(null);
            items.remove(index);
            notifyChanged(null);
        }
    }

}
