/*
 * Keeps a list of StyleOverride items that always holds at least one entry, and serves each
 * per-index getter by clamping the index to the last item and reading one property of it. setCount
 * grows or shrinks the list: new items get changeListener, removed items lose it, and every item
 * is renumbered to its position. copyFrom and reset resize before they touch items, and the
 * resizing and copying happen between beginUpdate and endUpdate.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;

import unnamed.TableBase;

public class ColumnTable
        extends TableBase {

    public final ArrayList<StyleOverride> items;
    public final DeferredFlags.Listener changeListener;

    public ColumnTable() {
        items = new ArrayList<>();
        // A method reference, so a change in any owned item is reported through this table's
        // notifyChanged.
        changeListener = this::notifyChanged;
        // Starting with one item keeps getItemClamped valid before any resize.
        setCount(1);
    }

    // region TableBase overrides

    @Override
    public void copyFrom(TableBase base) {
        if (base instanceof ColumnTable) {
            beginUpdate();
            ColumnTable that = (ColumnTable) base;
            // Resizing first makes both lists the same length, which the loop below relies on when
            // it indexes that.items by this list's size.
            setCount(that.getCount());
            for (int idx = 0; idx < items.size(); ++idx)
                items.get(idx).copyFrom(that.items.get(idx));
            endUpdate();
        }
    }

    @Override
    public int getFlagsAt(int index) {
        // All the getters below go through getItemClamped, so with 2 items an index of 5 reads
        // item 1.
        return getItemClamped(index).getSelectedIndex();
    }

    @Override
    public int getNumberAt(int index) {
        return getItemClamped(index).getShape();
    }

    @Override
    public float getScaleAt(int index) {
        return getItemClamped(index).getLineWidth();
    }

    @Override
    public int getBorderAt(int index) {
        return getItemClamped(index).getCount();
    }

    @Override
    public float getRatioAt(int index) {
        return getItemClamped(index).getScale();
    }

    @Override
    public int getHeightAt(int index) {
        return getItemClamped(index).getLastIndex();
    }

    @Override
    public int getStartAt(int index) {
        return getItemClamped(index).getIndent();
    }

    @Override
    public int getEndAt(int index) {
        return getItemClamped(index).getFillColor();
    }

    @Override
    public int getOffsetAt(int index) {
        return getItemClamped(index).getFirstIndex();
    }

    @Override
    public boolean isVisibleAt(int state, int index) {
        return getItemClamped(index).hasProperty(state);
    }

    @Override
    public void reset() {
        beginUpdate();
        // Shrinking to one item drops and detaches the rest, so only item 0 needs a reset.
        setCount(1);
        items.get(0).reset();
        endUpdate();
    }

    // endregion

    // region Public methods

    public StyleOverride getItem(int index) {
        return items.get(index);
    }

    public int getCount() {
        return items.size();
    }

    public void setCount(int value) {
        // Zero or negative counts are ignored so the list never becomes empty, and an unchanged
        // count returns without notifying.
        if ((value <= 0) || (getCount() == value))
            return;
        beginUpdate();
        while (items.size() > value) {
            StyleOverride item = items.remove(items.size() - 1);
            // The listener is detached so a dropped item can no longer trigger notifyChanged on
            // this table.
            item.setListener(null);
        }
        while (items.size() < value) {
            StyleOverride item = new StyleOverride(null);
            items.add(item);
            item.setListener(changeListener);
        }
        // Every item is renumbered, so after removals or additions each index matches its list
        // position.
        for (int idx = 0; idx < items.size(); ++idx)
            items.get(idx).setIndex(idx);
        notifyChanged();
        endUpdate();
    }

    // endregion

    // region Internal methods

    public final StyleOverride getItemClamped(int index) {
        // Only the upper end is clamped: with 3 items, index 9 becomes 2, while smaller indexes
        // pass through unchanged.
        index = Math.min(items.size() - 1, index);
        return items.get(index);
    }

    // endregion
}
