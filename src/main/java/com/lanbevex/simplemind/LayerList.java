/*
 * Holds an ordered list of line styles, one per level, starting with a single level. The per-level
 * getters of the base set read fields from the level clamped to the last one. Every level is wired
 * to invalidateCallback, so an edit to any level calls changed(). Resizing, copying and resetting
 * are wrapped in beginUpdate/endUpdate.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;

import unnamed.LayerSet;

public class LayerList extends LayerSet {
    public LayerList() {
        setLevelCount(1);
    }

    public final DeferredFlags.Listener invalidateCallback = new DeferredFlags.Listener() {
        @Override
        public void onChanged() {
            changed();
        }
    };

    public final ArrayList<LineStyle> levels = new ArrayList<>();

    public LineStyle getLevel(int level) {
        return levels.get(level);
    }

    public int getLevelCount() {
        return levels.size();
    }

    /**
     * Counts of zero or less, or the current count, are ignored. Extra levels are removed from the
     * end and detached. New levels are appended and attached. Every level is then renumbered to
     * its index.
     */
    public void setLevelCount(int levelCount) {
        if (levelCount <= 0 || getLevelCount() == levelCount)
            return;

        beginUpdate();

        while (levels.size() > levelCount) {
            LineStyle layer = levels.remove(levels.size() - 1);
            layer.setListener(null);
        }

        while (levels.size() < levelCount) {
            LineStyle layer = new LineStyle(null);
            levels.add(layer);
            layer.setListener(invalidateCallback);
        }

        for (int i = 0; i < levels.size(); ++i)
            levels.get(i).setLevel(i);

        changed();
        endUpdate();
    }

    /**
     * Clamps only from above. With 3 levels, a request for level 5 returns index 2.
     */
    public final LineStyle getClampedLevel(int level) {
        int clampedLevel = Math.min(levels.size() - 1, level);
        return levels.get(clampedLevel);
    }

    @Override
    public void copyFrom(LayerSet layer) {
        // Sources of any other type are ignored. A LayerList source first sets the level count to
        // the source's count, then copies each level in order.
        if (layer instanceof LayerList) {
            beginUpdate();
            LayerList source = (LayerList) layer;
            setLevelCount(source.getLevelCount());
            for (int i = 0; i < levels.size(); ++i) {
                LineStyle targetLayer = levels.get(i);
                LineStyle sourceLayer = source.levels.get(i);
                targetLayer.copyFrom(sourceLayer);
            }
            endUpdate();
        }
    }

    /**
     * Each per-level getter reads a different field of the clamped level: size from color, margin
     * from path cap, scale from stroke width, color from path type, shape from start arrow and
     * style from end arrow.
     */
    @Override
    public int getLevelSize(int level) {
        return getClampedLevel(level).getColor();
    }

    @Override
    public int getLevelMargin(int level) {
        return getClampedLevel(level).getPathCap();
    }

    @Override
    public float getLevelScale(int level) {
        return getClampedLevel(level).getStrokeWidth();
    }

    @Override
    public int getLevelColor(int level) {
        return getClampedLevel(level).getPathType();
    }

    @Override
    public int getLevelShape(int level) {
        return getClampedLevel(level).getStartArrow();
    }

    @Override
    public int getLevelStyle(int level) {
        return getClampedLevel(level).getEndArrow();
    }

    /**
     * Shrinks to one level and resets it, inside one update.
     */
    @Override
    public void reset() {
        beginUpdate();
        setLevelCount(1);
        LineStyle level = levels.get(0);
        level.reset();
        endUpdate();
    }
}
