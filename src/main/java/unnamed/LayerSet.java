package unnamed;

import com.lanbevex.simplemind.DeferredFlags;

/**
 * Line-style values read by level: a LayerList holds one line style per level, a single LineStyle
 * gives the same values for every level. Line styles inherit unset values from one of these.
 */
public abstract class LayerSet extends DeferredFlags {

    public void beginUpdate() {
        suspend();
    }

    public void endUpdate() {
        resume();
    }

    public void changed() {
        notifyChanged();
    }

    public abstract void copyFrom(LayerSet layer);

    /** The colour. */
    public abstract int getLevelSize(int level);

    /** The pen style. */
    public abstract int getLevelMargin(int level);

    /** The stroke width. */
    public abstract float getLevelScale(int level);

    /** The routing. */
    public abstract int getLevelColor(int level);

    /** The start arrow. */
    public abstract int getLevelShape(int level);

    /** The end arrow. */
    public abstract int getLevelStyle(int level);

    public abstract void reset();
}
