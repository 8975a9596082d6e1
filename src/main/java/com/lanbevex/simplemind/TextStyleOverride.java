/*
 * Holds one layer of a chained text style. It keeps six stored values under five flag bits: 1 for
 * color, 2 for line color, 4 for font style, 8 for shape and scale together, and 16 for text
 * style. Each StyleTarget getter reports the stored value only when its bit is set or there is no
 * parent, and otherwise asks the parent. The raw setters write a field and call notifyChanged only
 * on a real change. The higher-level setters decide whether to set the bit or to clear it when the
 * requested value already matches.
 */
package com.lanbevex.simplemind;

public class TextStyleOverride
    extends DeferredFlags
    implements StyleTarget
{
    public int color;
    public int lineColor;
    public int fontStyle;
    public int textStyle;
    public float scale;

    /**
     * Ancestor that every getter consults while its bit is clear; with null, this object always
     * reports its own fields.
     */
    public final TextStyleOverride parent;
    public int shape;

    public static boolean useDefaults = true;

    public TextStyleOverride(TextStyleOverride parentOverride)
    {
        parent = parentOverride;
        resetToDefaults();
    }

    public void copyFrom(TextStyleOverride other)
    {
        if (other == null) {
            return;
        }
        suspend();

        // Values are read through other's getters, so a field whose bit is clear in other receives
        // the value other inherits from its parent.
        setFlags(other.flags);
        deselectIndex(other.getCount());
        removeAt(other.getFirstIndex());
        toggleAt(other.getSelectedIndex());
        clearAt(other.getTotal());
        selectIndex(other.getLastIndex());
        setScale(other.getScale());

        resume();
    }

    public void toggleFontStyle(int newFontStyle)
    {
        // When the value matches the parent's, remove the override instead.
        if (hasFlag(4) && (parent != null) && (parent.getSelectedIndex() == newFontStyle)) {
            // Clears only the bit, so fontStyle keeps its old value while getSelectedIndex falls
            // back to the parent. Example: with parent style 2 and an own override of 3,
            // toggleFontStyle(2) reports 2; with no override set, the same call still sets bit 4.
            setFlag(4, false);
        } else {
            suspend();
            setFlag(4, true);
            toggleAt(newFontStyle);
            resume();
        }
    }

    public void toggleTextStyle(int newTextStyle)
    {
        // When the value matches the parent's, remove the override instead.
        if (hasFlag(16) && (parent != null) && (parent.getTotal() == newTextStyle)) {
            // Same pattern as toggleFontStyle, keyed on bit 16 and the parent's getTotal.
            setFlag(16, false);
        } else {
            suspend();
            setFlag(16, true);
            clearAt(newTextStyle);
            resume();
        }
    }

    public float getSizeInPoints()
    {
        // The base size is 14 points, so scale 1.5 gives 21, and the 0.2 to 5.0 clamp bounds the
        // result to 3 through 70.
        return Math.round(getScale() * 14.0f);
    }

    public boolean hasFlagInChain(int theFlags)
    {
        if (hasFlag(theFlags)) {
            return true;
        }
        if ((parent != null) && parent.hasFlagInChain(theFlags)) {
            return true;
        }
        return false;
    }

    public void resetToDefaults()
    {
        suspend();
        setFlags(0);
        toggleAt(0);
        // Both colors start from the inherited transparent value.
        deselectIndex(transparent);
        removeAt(transparent);
        setScale(1.0f);
        selectIndex(0);
        clearAt(0);
        resume();
    }

    public void setSizeFromPoints(float newSize)
    {
        setScale(newSize / 14.0f);
    }

    // StyleTarget
    @Override
    public int getCount()
    {
        if ((parent != null) && ((flags & 1) == 0)) {
            return parent.getCount();
        } else {
            return color;
        }
    }

    @Override
    public void setSettingsAt(int newSelectedFlags, TextSettings newSettings)
    {
        // The first argument is a point size clamped to 8..30, so 40 becomes 30 and is stored as a
        // scale of 30/14, about 2.14.
        int newSize = Math.max(8, newSelectedFlags);
        newSize = Math.min(30, newSize);
        // Repeating the current shape and rounded size drops the override instead of storing it
        // again.
        if (hasFlag(8) && (getLastIndex() == newSettings.index) && (newSize == Math.round(newSettings.fontSize))) {
            // Same settings, so simply remove the override flag.
            setFlag(8, false);
        } else {
            suspend();
            // The shape comes from newSettings only when no override existed; an existing override
            // keeps its shape and changes only its size.
            if (!hasFlag(8)) {
                selectIndex(newSettings.index);
            }
            setFlag(8, true);
            setSizeFromPoints(newSize);
            resume();
        }
    }

    @Override
    public float getScale()
    {
        if ((parent != null) && ((flags & 8) == 0)) {
            return parent.getScale();
        } else {
            return scale;
        }
    }

    @Override
    public void removeAt(int newLineColor)
    {
        if (lineColor != newLineColor) {
            lineColor = newLineColor;
            notifyChanged();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof  TextStyleOverride) {
            TextStyleOverride other = (TextStyleOverride)o;
            // Only fields whose bit is set are compared, so equal flags with differing unflagged
            // stored values still compare equal; parents are never compared.
            if (flags == other.flags) {
                if (hasFlag(1)) {
                    if (color != other.color) {
                        return false;
                    }
                }
                if (hasFlag(2)) {
                    if (lineColor != other.lineColor) {
                        return false;
                    }
                }
                if (hasFlag(4)) {
                    if (fontStyle != other.fontStyle) {
                        return  false;
                    }
                }
                if (hasFlag(16)) {
                    if (textStyle != other.textStyle) {
                        return  false;
                    }
                }
                if (hasFlag(8)) {
                    if ((shape != other.shape) ||
                        (scale != other.scale)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSelectedIndex()
    {
        if ((parent != null) && ((flags & 4) == 0)) {
            return parent.getSelectedIndex();
        } else {
            return fontStyle;
        }
    }

    @Override
    public void selectIndex(int newShape)
    {
        if (shape != newShape) {
            shape = newShape;
            notifyChanged();
        }
    }

    @Override
    public int getLastIndex()
    {
        if ((parent != null) && ((flags & 8) == 0)) {
            return parent.getLastIndex();
        } else {
            return shape;
        }
    }

    @Override
    public boolean hasSettings(TextSettings outSettings)
    {
        // Checks only the ancestors, not this object's own bit 8, and reports the parent's
        // effective shape and size in points.
        if ((parent != null) && parent.hasFlagInChain(8)) {
            outSettings.index = parent.getLastIndex();
            outSettings.fontSize = parent.getSizeInPoints();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSettingsWithFlag(int flags, boolean setFlag, TextSettings newSettings)
    {
        // The parameter flags shadows the field and is used as a mask on the shape value. Example:
        // shape 1 with flags 2 and setFlag true gives 3; shape 3 with setFlag false gives 1.
        int newSelectedFlags = hasFlag(8) ? getLastIndex() : newSettings.index;
        if (setFlag) {
            newSelectedFlags = newSelectedFlags | flags;
        } else {
            newSelectedFlags = newSelectedFlags & (~flags);
        }

        if (hasFlag(8) &&
            (newSelectedFlags == newSettings.index) &&
            (Math.round(getSizeInPoints()) == Math.round(newSettings.fontSize))) {
            // Flag already set, and we have no new size.
            // So, simply remove the flag.
            setFlag(8, false);
        } else {
            // Add override settings.
            suspend();
            // An existing override keeps its scale; the size from newSettings applies only when
            // the override is new or the stored scale is zero.
            if (!hasFlag(8) || (scale == 0.0f)) {
                setSizeFromPoints(newSettings.fontSize);
            }
            setFlag(8, true);
            selectIndex(newSelectedFlags);
            resume();
        }
    }

    @Override
    public void putSettings(int newAnchorIndex, TextSettings newSettings)
    {
        // Same decision as setSettingsWithFlag, but the shape value is given directly instead of
        // being masked.
        int newSelectedFlags = newAnchorIndex;
        if (hasFlag(8) &&
            (newSelectedFlags == newSettings.index) &&
            (Math.round(getSizeInPoints()) == Math.round(newSettings.fontSize))) {
            // Flag already set, and we have no new size.
            // So, simply remove the flag.
            setFlag(8, false);
        } else {
            // Add override settings.
            suspend();
            if (!hasFlag(8) || (scale == 0.0f)) {
                setSizeFromPoints(newSettings.fontSize);
            }
            setFlag(8, true);
            selectIndex(newSelectedFlags);
            resume();
        }
    }

    @Override
    public void clearAt(int newTextStyle)
    {
        if (textStyle != newTextStyle) {
            textStyle = newTextStyle;
            notifyChanged();
        }
    }

    @Override
    public void toggleAt(int newFontStyle)
    {
        if (fontStyle != newFontStyle) {
            fontStyle = newFontStyle;
            notifyChanged();
        }
    }

    @Override
    public void setScale(float newScale)
    {
        // setScale(10) stores 5.0 and setScale(0) stores 0.2.
        newScale = Math.max(0.2f, newScale);
        newScale = Math.min(5.0f, newScale);
        if (scale != newScale) {
            scale = newScale;
            notifyChanged();
        }
    }

    static public int extractHighFlags(int flags) {
        // Keeps bits 4 and 8, while extractLowFlags keeps 1 and 2. So 0x1F splits into 0xC and
        // 0x3, and bit 16 falls in neither.
        return flags & 0xc;
    }

    static public int extractLowFlags(int flags) {
        return flags & 3;
    }

    @Override
    public int getFirstIndex()
    {
        if ((parent != null) && ((flags & 2) == 0)) {
            return parent.getFirstIndex();
        } else {
            return lineColor;
        }
    }

    @Override
    public void deselectIndex(int newColor)
    {
        if (color != newColor) {
            color = newColor;
            notifyChanged();
        }
    }

    @Override
    public boolean isEmpty()
    {
        // True when this object or any ancestor has bit 8 set, meaning a shape and scale override
        // exists somewhere in the chain.
        return hasFlagInChain(8);
    }

    @Override
    public int getTotal()
    {
        if ((parent != null) && ((flags & 0x10) == 0)) {
            return parent.getTotal();
        } else {
            return textStyle;
        }
    }
}
