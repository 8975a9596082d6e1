/*
 * A style node whose scalar values (fill color, level, font, padding, opacity) are either set
 * locally, marked by a bit in flags, or inherited from the parent chain. Its four sub-styles come
 * from onInit and report changes back. Fill-style changes go through updateIfIdle, which calls
 * changeListener at once or, while suspended, records a pending update that setSuspended(false)
 * flushes.
 */
package com.lanbevex.simplemind;

import com.lanbevex.simplemind.LineStyle;
import unnamed.ResourceTexture;

public abstract class InheritableStyle extends DeferredFlags {

	/**
	 * When a bit is clear and a parent exists, the matching getter returns the parent's value
	 * instead of the local field.
	 */
	protected static final int COLOR_FLAG = 0x0001;
	
	protected static final int LEVEL_FLAG = 0x0002;
	
	protected static final int FONT_FLAG = 0x0004;

	protected static final int PADDING_FLAG = 0x0008;

	protected static final int OPACITY_FLAG = 0x0010;


	public final InheritableStyle parent;
	
	public ColumnTable fillStyle;

	public LayerList shadowStyle;

	public LineStyle lineStyle;
	
	public TextStyleOverride textStyle;
	
	public int level;
	
	public ResourceTexture font;

	public int padding;

	public int opacity;

	public int fillColor;
	
	public DeferredFlags.Listener changeListener;

	// Set, if pending updates occurred while the control suspended change notifications.
	public boolean pendingUpdate;
	
	public InheritableStyle(InheritableStyle parent) {
		this.parent = parent;

		level = -1;
		padding = 0;
		opacity = 0x00;
		
		// The subclass must assign fillStyle, shadowStyle, lineStyle and textStyle here, because
		// they are used right after. This runs before the subclass's own field initializers.
		onInit();

		// The line color is seeded from the color of shadow level 0; reset does the same.
		lineStyle.setColor(shadowStyle.getLevel(0).getColor(), true);
		
		DeferredFlags.Listener updateListener = new DeferredFlags.Listener() {
			@Override
			public void onChanged() {
				notifyChanged();
			}
		};

		shadowStyle.setListener(updateListener);
		lineStyle.setListener(updateListener);
		textStyle.setListener(updateListener);
        // Only fill-style changes go through updateIfIdle and so reach changeListener; the other
        // sub-styles only call notifyChanged.
        fillStyle.setListener(new DeferredFlags.Listener() {
			@Override
			public void onChanged() {
				triggerUpdate(InheritableStyle.this);
			}
		});
	}
	
	public abstract void onInit();

	private static void triggerUpdate(InheritableStyle style) {
		style.updateIfIdle();
	}

	private boolean isFlagInChain(int flag) {
		// This returns true if this style or any ancestor has the bit set locally.
		if (hasFlag(flag)) {
			return true;
		}
		if (parent != null) {
			return parent.isFlagInChain(flag);
		}
		return false;
	}

	@Override
	public void setSuspended(boolean value) {
		if (value) {
			// Suspending discards any earlier pending flag; resuming flushes a recorded update
			// before the superclass state changes.
			pendingUpdate = false;
		} else {
			if (pendingUpdate) {
				updateIfIdle();
			}
		}
		super.setSuspended(value);
	}

	public void copyFrom(InheritableStyle style) {
		// The suspend/resume pair batches the many setter notifications. Values are read through
		// the resolving getters, so inherited values are copied as if they were local.
		suspend();

		setFlags(style.flags);
		
		setFillColor(style.getFillColor());
		setLevel(style.getBackgroundColor());
		setFont(style.getBackgroundTexture());
		setPadding(style.getPadding());
		setOpacity(style.getOpacity());
		
		fillStyle.copyFrom(style.fillStyle);
		shadowStyle.copyFrom(style.shadowStyle);
		lineStyle.copyFrom(style.lineStyle);
		textStyle.copyFrom(style.textStyle);

		resume();
	}

	public int getLevel() {
		// For example, with LEVEL_FLAG set and level 3, this returns 3; with the flag clear and a
		// parent at level 5, it returns 5. A root style always returns its own field.
		if ( parent != null && (flags & LEVEL_FLAG) == 0) {
			return parent.getLevel();
		}
		return level;
	}

	public ResourceTexture getFont() {
		if ( parent != null && (flags & FONT_FLAG) == 0) {
			return parent.getFont();
		}
		return font;
	}

	public int getPadding() {
		if ( parent != null && (flags & PADDING_FLAG) == 0) {
			return parent.getPadding();
		}
		return padding;
	}

	public int getFillColor() {
		if ( parent != null && (flags & COLOR_FLAG) == 0) {
			return parent.getFillColor();
		}
		return fillColor;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	 * The level field holds the background colour (flag 2) and the font field the background
	 * pattern (flag 4); a style (TreeNodeItem) takes both from its palette instead.
	 */
	public int getBackgroundColor() {
		return getLevel();
	}

	public ResourceTexture getBackgroundTexture() {
		return getFont();
	}

	public ColumnTable getTopicStyles() {
		return fillStyle;
	}

	public LayerList getRelationStyles() {
		return shadowStyle;
	}

	public int getFontSize() {
		// When LEVEL_FLAG is not set locally and a font resolves, the font's variant is used;
		// otherwise the resolved level is returned.
		if (!hasFlag(LEVEL_FLAG)) {
			ResourceTexture font = getFont();
			if (font != null) {
				return font.getVariant();
			}
		}
		return getLevel();
	}
	
	private void updateIfIdle() {
		notifyChanged();
		// While suspended, only the pending flag is recorded, and the listener fires later from
		// setSuspended(false).
		if (suspendCount > 0) {
			pendingUpdate = true;
		} else {
			Listener listener = changeListener;
			if (listener != null) {
				listener.onChanged();
			}
			pendingUpdate = false;
		}
	}

	public int getOpacity() {
		if ( parent != null && (flags & OPACITY_FLAG) == 0 ) {
			return parent.getOpacity();
		}
		return opacity;
	}

	public void reset() {
		// Clearing every bit makes each getter of a parented style defer to its parent again.
		flags = 0;
		
		fillColor = 0;
		level = -1;
		font = null;
		padding = 0;
		opacity = 0x00;
		textStyle.resetToDefaults();
		fillStyle.reset();
		lineStyle.reset();
		shadowStyle.reset();

		lineStyle.setColor(shadowStyle.getLevel(0).getColor(), true);
	}

	public void setLevel(int level) {
		// Setters notify only when the value changes and never set the flag bit, so for a parented
		// style a new value stays hidden until setFlags marks it local.
		if ( this.level != level) {
			this.level = level;
			notifyChanged();
		}
	}

	public void setFont(ResourceTexture font) {
		if ( this.font != font) {
			this.font = font;
			notifyChanged();
		}
	}

	public void setPadding(int padding) {
		if ( this.padding != padding) {
			this.padding = padding;
			notifyChanged();
		}
	}

	public void setFillColor(int color) {
		if ( fillColor != color) {
			fillColor = color;
			notifyChanged();
		}
	}

	public void setChangeListener(DeferredFlags.Listener listener) {
		changeListener = listener;
	}

	public void setOpacity(int opacity) {
		if ( this.opacity != opacity) {
			this.opacity = opacity;
			notifyChanged();
		}
	}

	public TextStyleOverride getTextStyle() {
		return textStyle;
	}

	public boolean isPaddingZero() {
		// This is true when no style in the chain sets padding, or when the resolved padding is 0.
		return !isFlagInChain(PADDING_FLAG) || getPadding() == 0;
	}

	public boolean isOpacityZero() {
		return !isFlagInChain(OPACITY_FLAG) || getOpacity() == 0;
	}

	public boolean hasFontFile() {
		if (!hasFlag(LEVEL_FLAG)) {
			ResourceTexture font = getFont();
			if (font != null) {
				Object shader = font.getShader();
				return shader != null;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof InheritableStyle) {
			InheritableStyle ish = (InheritableStyle) obj;
			// Flags must match exactly; then only locally set values are compared, against the
			// other style's resolved values, and finally the four sub-styles.
			if (flags != ish.flags) return false;

			if (hasFlag(COLOR_FLAG) && fillColor != ish.fillColor) return false;
			if (hasFlag(LEVEL_FLAG) && level != ish.getLevel()) return false;
			if (hasFlag(FONT_FLAG) && font != ish.getFont()) return false;
			if (hasFlag(PADDING_FLAG) && padding != ish.getPadding()) return false;
			if (hasFlag(OPACITY_FLAG) && opacity != ish.getOpacity()) return false;

			if (!fillStyle.equals(ish.fillStyle) ||
					!lineStyle.equals(ish.lineStyle) ||
					!shadowStyle.equals(ish.shadowStyle) ||
					!textStyle.equals(ish.textStyle)) return false;

			return true;
		}
		return false;
	}

}
