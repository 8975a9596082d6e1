package com.lanbevex.simplemind;

import unnamed.LayerSet;

/**
 * Style of a connection line. Each value applies only when its flag is set, otherwise it is read
 * from the parent at this style's level. Flags: 1 pen, 2 routing, 4 start arrow, 8 end arrow,
 * 16 colour, 32 stroke width.
 */
public class LineStyle extends LayerSet {

    public LayerSet parent;
    public int level;
    public int pathCap;
    public int pathType;
    public int startArrow;
    public int endArrow;
    public int color;
    public float strokeWidth;

    public LineStyle(LayerSet parent) {
        this.parent = parent;
        reset();
    }

    /**
     * Default stroke width of a pen style: 3 for the thick, double and wide pens, 2 for the
     * tapered pens and 1 for the thin and fine dashed ones.
     */
    public static float getScaleFor(int pen) {
        switch (pen) {
            case 1:
            case 2:
            case 5:
                return 3;
            case 4:
            case 7:
            case 8:
            case 9:
                return 2;
            default:
                return 1;
        }
    }

    public void setParent(LayerSet parent) {
        if (this.parent != parent) {
            this.parent = parent;
            notifyChanged();
        }
    }

    public void setLevel(int level) {
        if (this.level != level) {
            this.level = level;
            notifyChanged();
        }
    }

    public boolean isInherited(int flag) {
        return parent != null && !hasFlag(flag);
    }

    public int getPathCap() {
        return isInherited(1) ? parent.getLevelMargin(level) : pathCap;
    }

    public int getPathType() {
        return isInherited(2) ? parent.getLevelColor(level) : pathType;
    }

    public int getStartArrow() {
        return isInherited(4) ? parent.getLevelShape(level) : startArrow;
    }

    public int getEndArrow() {
        return isInherited(8) ? parent.getLevelStyle(level) : endArrow;
    }

    public int getColor() {
        return isInherited(16) ? parent.getLevelSize(level) : color;
    }

    public float getStrokeWidth() {
        return isInherited(32) ? parent.getLevelScale(level) : strokeWidth;
    }

    public void setPathCap(int pathCap) {
        if (this.pathCap != pathCap) {
            this.pathCap = pathCap;
            notifyChanged();
        }
    }

    public void setPathType(int pathType) {
        if (this.pathType != pathType) {
            this.pathType = pathType;
            notifyChanged();
        }
    }

    public void setStartArrow(int startArrow) {
        if (this.startArrow != startArrow) {
            this.startArrow = startArrow;
            notifyChanged();
        }
    }

    public void setEndArrow(int endArrow) {
        if (this.endArrow != endArrow) {
            this.endArrow = endArrow;
            notifyChanged();
        }
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    /**
     * A quiet change notifies nothing.
     */
    public void setColor(int color, boolean quiet) {
        if (this.color != color) {
            this.color = color;
            if (!quiet)
                notifyChanged();
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            notifyChanged();
        }
    }

    @Override
    public int getLevelSize(int level) {
        return getColor();
    }

    @Override
    public int getLevelMargin(int level) {
        return getPathCap();
    }

    @Override
    public float getLevelScale(int level) {
        return getStrokeWidth();
    }

    @Override
    public int getLevelColor(int level) {
        return getPathType();
    }

    @Override
    public int getLevelShape(int level) {
        return getStartArrow();
    }

    @Override
    public int getLevelStyle(int level) {
        return getEndArrow();
    }

    /**
     * Copies the flags and the resolved values of another line style; the parent stays.
     */
    @Override
    public void copyFrom(LayerSet layer) {
        if (layer instanceof LineStyle) {
            LineStyle other = (LineStyle) layer;
            suspend();
            setFlags(other.getFlags());
            setPathCap(other.getPathCap());
            setPathType(other.getPathType());
            setStartArrow(other.getStartArrow());
            setEndArrow(other.getEndArrow());
            setColor(other.getColor());
            setStrokeWidth(other.getStrokeWidth());
            resume();
        }
    }

    /**
     * Clears every flag: a solid thick pen, curved routing, no arrows and a transparent colour,
     * which draws in the topic's stroke colour.
     */
    @Override
    public void reset() {
        flags = 0;
        pathCap = 1;
        pathType = 0;
        startArrow = 0;
        endArrow = 0;
        color = DeferredFlags.transparent;
        strokeWidth = getScaleFor(1);
        notifyChanged();
    }

    /**
     * Equal when the flags match and so does every value a flag sets.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LineStyle))
            return false;
        LineStyle other = (LineStyle) obj;
        return flags == other.flags
                && (!hasFlag(1) || pathCap == other.pathCap)
                && (!hasFlag(2) || pathType == other.pathType)
                && (!hasFlag(4) || startArrow == other.startArrow)
                && (!hasFlag(8) || endArrow == other.endArrow)
                && (!hasFlag(16) || color == other.color)
                && (!hasFlag(32) || strokeWidth == other.strokeWidth);
    }
}
