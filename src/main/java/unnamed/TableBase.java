package unnamed;

import com.lanbevex.simplemind.DeferredFlags;

/**
 * Base of the topic-style tables (ColumnTable) and of their entries (StyleOverride): values read
 * by level index, reset, copy, and grouped updates.
 */
public abstract class TableBase extends DeferredFlags {

    public void beginUpdate() {
        suspend();
    }

    public void endUpdate() {
        resume();
    }

    public abstract void copyFrom(TableBase base);

    public abstract int getFlagsAt(int index);

    public abstract int getNumberAt(int index);

    public abstract float getScaleAt(int index);

    public abstract int getBorderAt(int index);

    public abstract float getRatioAt(int index);

    public abstract int getHeightAt(int index);

    public abstract int getStartAt(int index);

    public abstract int getEndAt(int index);

    public abstract int getOffsetAt(int index);

    public abstract boolean isVisibleAt(int field, int index);

    public abstract void reset();
}
