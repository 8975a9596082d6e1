/*
 * A style record layered over an optional parent ColumnTable, read at row index. Each property has
 * a bit in flags: 1 alignment, 2 lineSpacing, 4 color, 8 fontFace and scale, 0x20 indent, 0x40
 * shape, 0x80 line_width, 0x100 fill_color, 0x200 padding, 0x400 offset. With a parent and the bit
 * clear, a getter returns the parent's value; otherwise it returns the local field. The Override
 * setters turn bits on, and several turn them off again when the new value equals the parent's.
 * Plain setters notify only on a real change, and multi-field updates sit between suspend and
 * resume.
 */
package com.lanbevex.simplemind;

import unnamed.TableBase;

public class StyleOverride extends TableBase implements StyleTarget {
    public int alignment;
    public float scale;
    public int color;
    public int indent;
    public int shape;
    public int fill_color;
    public float line_width;
    public float padding;
    public float offset;
    public int fontFace;
    public int lineSpacing;
    /**
     * Set by clearAt and read by getTotal; it has no flag bit and is never inherited.
     */
    public int level;
    /**
     * May be null; then every getter returns the local field, except getScaleAt, which uses a
     * fixed table.
     */
    public final ColumnTable parent;
    /**
     * The parent row used by every getter.
     */
    public int index;

    /**
     * Starts from reset defaults with no bits set, so everything inherits from the parent.
     */
    public StyleOverride(ColumnTable base) {
        parent = base;
        reset();
    }

    /**
     * Does nothing for other types. Flags are copied first, then values through the other object's
     * getters, so the copy gets resolved values, possibly inherited, not raw fields. toggleAt
     * stores color, selectIndex fontFace, deselectIndex alignment and removeAt lineSpacing; index
     * and level are not copied.
     */
    @Override
    public void copyFrom(TableBase base) {
        if(!(base instanceof StyleOverride))
            return;

        suspend();
        StyleOverride other = (StyleOverride)base;

        setFlags( base.flags );
        toggleAt( other.getSelectedIndex() );
        selectIndex( other.getLastIndex() );
        setScale( other.getScale() );
        deselectIndex( other.getCount() );
        setIndent( other.getIndent() );
        removeAt( other.getFirstIndex() );

        setShape( other.getShape() );
        setLineWidth( other.getLineWidth() );
        setFillColor( other.getFillColor() );
        setPadding( other.getPadding() );
        setOffset( other.getOffset() );
        resume();
    }

    @Override
    public int getFlagsAt(int index) {
        if(parent != null && (flags & 4) == 0)
            return parent.getFlagsAt(index);

        return color;
    }

    @Override
    public int getNumberAt(int index) {
        if(parent != null && (flags & 0x40) == 0)
            return parent.getNumberAt(index);

        return shape;
    }

    /**
     * Without the 0x80 bit and without a parent, line width defaults by index: 0 gives 2.5, 1
     * gives 1.5 and anything else 1.0.
     */
    @Override
    public float getScaleAt(int index) {
        if((flags & 0x80) != 0)
            return line_width;

        if(parent == null) {
            switch(index) {
                case 0:
                    return 2.5f;
                case 1:
                    return  1.5f;
                default:
                    return  1.0f;
            }
        }

        return parent.getScaleAt(index);
    }

    @Override
    public int getBorderAt(int index) {
        if(parent != null && (flags & 1) == 0)
            return parent.getBorderAt(index);

        return alignment;
    }

    @Override
    public float getRatioAt(int index) {
        // Bit 8 covers both scale here and fontFace in getHeightAt.
        if(parent != null && (flags & 8) == 0)
            return parent.getRatioAt(index);

        return scale;
    }

    @Override
    public int getHeightAt(int index) {
        if(parent != null && (flags & 8) == 0)
            return parent.getHeightAt(index);

        return fontFace;
    }

    @Override
    public int getStartAt(int index) {
        if(parent != null && (flags & 0x20) == 0)
            return parent.getStartAt(index);

        return indent;
    }

    @Override
    public int getEndAt(int index) {
        if(parent != null && (flags & 0x100) == 0)
            return parent.getEndAt(index);

        return fill_color;
    }

    @Override
    public int getOffsetAt(int index) {
        if(parent != null && (flags & 2) == 0)
            return parent.getOffsetAt(index);

        return lineSpacing;
    }

    /**
     * True when this object sets the bit; otherwise the parent decides, and false without a
     * parent.
     */
    @Override
    public boolean isVisibleAt(int field, int index) {
        if(!hasFlag(field))
            return parent != null && parent.isVisibleAt(field, index);

        return true;
    }

    /**
     * Flags are cleared first, so these defaults are stored but hidden while a parent exists.
     * Scale 1 equals 14 points.
     */
    @Override
    public void reset() {
        suspend();
        setFlags( 0 );

        toggleAt( 0 );
        selectIndex( 0 );
        setScale( 1 );
        deselectIndex( DeferredFlags.transparent );
        setIndent( DeferredFlags.transparent );
        removeAt( DeferredFlags.transparent );

        setShape( 2 );
        setFillColor( 0 );
        setLineWidth(0);
        setPadding(0);
        setOffset( 0 );
        resume();
    }

    public int getShape() { return getNumberAt(index); }
    public float getLineWidth() { return getScaleAt(index); }

    /**
     * Re-setting the parent's own color while overriding drops the override so the color inherits
     * again. With the bit clear, even a value equal to the parent's becomes an override.
     */
    public void setColorOverride( int value ) {
        if(hasFlag(4) && parent != null && parent.getFlagsAt(index) == value)
            setFlag( 4, false );
        else {
            suspend();
            setFlag( 4, true );
            toggleAt( value );
            resume();
        }
    }

    public void setShapeOverride(int value) {
        if(hasFlag(64) && parent != null && parent.getNumberAt(index) == value)
            setFlag( 64, false );
        else {
            suspend();
            setFlag( 64, true );
            setShape( value );
            resume();
        }
    }

    /**
     * Always sets the bit. If the resulting width is positive and the resolved shape, possibly
     * inherited, is 11, shape is overridden to 0.
     */
    public void setLineWidthOverride( float value ) {
        suspend();
        setFlag(128, true);
        setLineWidth(value);
        if(getLineWidth() > 0 && getShape() == 11) {
            // Replace shape 11 with shape 0 once a line width is set
            setFlag(64, true);
            setShape(0);
        }
        resume();
    }

    /**
     * Zero clears the bit instead of storing 0; getOffset then returns 0, and the old field value
     * stays behind.
     */
    public void setOffsetOverride( float value ) {
        if(value == 0.0f)
            setFlag(1024, false);
        else {
            suspend();
            setFlag(1024, true);
            setOffset(value);
            resume();
        }
    }

    public void setPaddingOverride( float value ) {
        if(value == 0.0f)
            setFlag( 512, false );
        else {
            suspend();
            setFlag( 512, true );
            setPadding(value);
            resume();
        }
    }

    public void setFillColorOverride( int value ) {
        if(hasFlag(256) && parent != null && parent.getEndAt(index) == value)
            setFlag( 256, false );
        else {
            suspend();
            setFlag( 256, true );
            setFillColor( value );
            resume();
        }
    }

    /**
     * Scale times 14, rounded: scale 1.5 gives 21.
     */
    public float getPointSize() {
        return Math.round(getScale() * 14.0f);
    }
    public boolean hasProperty(int property) {
        return isVisibleAt(property, index );
    }
    public int getIndex() { return index; }
    public float getOffset() { return (flags & 0x400) != 0 ? offset : 0; }
    public float getPadding() {
        return (flags & 0x200) != 0 ? padding:0;
    }
    public void setShape( int value ) {
        if(shape != value) {
            shape = value;
            notifyChanged();
        }
    }
    /**
     * Resolves alignment through getBorderAt.
     */
    @Override
    public int getCount() { return getBorderAt(index); }
    public void setLineWidth( float value ) {
        if(line_width != value) {
            line_width = value;
            notifyChanged();
        }
    }
    /**
     * The size is clamped to 8..30, so 40 becomes 30 and 5 becomes 8. Matching font and size while
     * overriding drops the override. Otherwise the font comes from settings only if no override
     * existed before; an existing override keeps its own font and changes only the size.
     */
    @Override
    public void setSettingsAt( int first, TextSettings settings) {
        int defaultSize = Math.min(30, Math.max(8, first));

        if(hasFlag(8) && getLastIndex() == settings.index && defaultSize == Math.round(settings.fontSize))
            setFlag(8, false);
        else {
            suspend();
            if(!hasFlag(8))
                selectIndex(settings.index);
            setFlag(8, true);
            setPointSize(defaultSize);
            resume();
        }
    }
    /**
     * setScale clamps to 0.2..5.0, so stored sizes range from 2.8 to 70 points; 100 becomes 70.
     */
    public void setPointSize(float value) {
        setScale(value / 14.0f);
    }
    @Override
    public float getScale() { return getRatioAt(index); }
    public void setIndex(int value) {
        if(index != value) {
            index = value;
            notifyChanged();
        }
    }

    @Override
    public void removeAt( int value ) {
        if(lineSpacing != value) {
            lineSpacing = value;
            notifyChanged();
        }
    }

    public void setOffset( float value ) {
        if(offset != value) {
            offset = value;
            notifyChanged();
        }
    }

    /**
     * Flags must match, then only fields whose bits are set are compared; parent, index and level
     * are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof StyleOverride) {
            StyleOverride other = (StyleOverride)obj;
            if(flags != other.flags)
                return false;
            if(hasFlag(4))
                if(color != other.color)
                    return false;
            if(hasFlag(8)) {
                if( fontFace != other.fontFace ||
                   scale != other.scale)
                    return false;
            }
            if(hasFlag(1))
                if( alignment != other.alignment )
                    return false;
            if(hasFlag(32))
                if( indent != other.indent )
                    return false;
            if(hasFlag(2))
                if(lineSpacing != other.lineSpacing  )
                    return false;
            if(hasFlag(64))
                if( shape != other.shape )
                    return false;
            if(hasFlag(128))
                if(line_width != other.line_width )
                    return false;
            if(hasFlag(256))
                if( fill_color != other.fill_color )
                    return false;
            if(hasFlag(512))
                if( padding != other.padding )
                    return false;
            if(hasFlag(1024))
                return offset == other.offset;

            return true;
        }
        return this == obj;
    }

    @Override
    public int getSelectedIndex() {
        return getFlagsAt(index);
    }

    public void setPadding( float value ) {
        if(padding != value) {
            padding = value;
            notifyChanged();
        }
    }

    @Override
    public void selectIndex( int value ) {
        if(fontFace != value) {
            fontFace = value;
            notifyChanged();
        }
    }

    public void setIndent( int value ) {
        if(indent != value) {
            indent = value;
            notifyChanged();
        }
    }

    @Override
    public int getLastIndex() {
        return getHeightAt(index);
    }

    public void setFillColor( int value ) {
        if(fill_color != value) {
            fill_color = value;
            notifyChanged();
        }
    }

    /**
     * Fills settings from the parent's font and size (ratio times 14, rounded) when the parent
     * shows bit 8 at index; this object's own override is not consulted.
     */
    @Override
    public boolean hasSettings(TextSettings settings) {
        if(parent != null && parent.isVisibleAt(8, index)) {
            settings.index = parent.getHeightAt(index);
            settings.fontSize = Math.round(parent.getRatioAt(index) * 14.0f);
            return true;
        }

        return false;
    }

    @Override
    public int getTotal() { return level; }

    public int getIndent() {
        return getStartAt(index);
    }

    /**
     * fontFace is treated as a bit set: start from the local font if overriding, else
     * settings.index, then set or clear flag. Example: 0b01 with flag 0b10 and true gives 0b11. If
     * this equals settings.index and the sizes match, the override is dropped. Otherwise the size
     * is taken from settings only when there was no override or scale is 0.
     */
    @Override
    public void setSettingsWithFlag(int flag, boolean value, TextSettings settings ) {
        int latest = hasFlag(8)?getLastIndex():settings.index;

        if(value)
            latest |= flag;
        else
            latest &= ~flag;

        if(hasFlag(8) &&
                latest == settings.index && Math.round(getPointSize()) == Math.round(settings.fontSize))
            setFlag(8, false);
        else {
            suspend();
            if(!hasFlag(8) || scale == 0.0f)
                setPointSize(settings.fontSize);

            setFlag(8, true);
            selectIndex(latest );
            resume();
        }
    }
    public int getFillColor() {
        return getEndAt(index);
    }

    /**
     * Same as setSettingsWithFlag, but with an explicit font value instead of a bit change.
     */
    @Override
    public void putSettings(int font, TextSettings settings ) {
        if(hasFlag(8) && font == settings.index && Math.round(getPointSize()) == Math.round(settings.fontSize))
            setFlag(8, false);
        else {
            suspend();
            if(!hasFlag(8) || scale == 0.0f)
                setPointSize(settings.fontSize);

            setFlag(8, true);
            selectIndex(font);
            resume();
        }
    }

    /**
     * Unlike the other setters, this one sends no change notice.
     */
    @Override
    public void clearAt( int value ) {
        level = value;
    }

    @Override
    public void toggleAt( int value ) {
        if(color != value) {
            color = value;
            notifyChanged();
        }
    }

    @Override
    public void setScale(float value ) {
        value = Math.max(Math.min(value, 5.0f), 0.2f);
        if(scale != value) {
            scale = value;
            notifyChanged();
        }
    }

    @Override
    public int getFirstIndex() {
        return getOffsetAt(index);
    }

    /**
     * Returns hasProperty(8): true when this object or its parent sets the font-and-size bit.
     */
    @Override
    public boolean isEmpty() {
        return hasProperty(8);
    }

    @Override
    public void deselectIndex( int value ) {
        if(alignment != value) {
            alignment = value;
            notifyChanged();
        }
    }
}
