/*
 * Shape style values for fill, stroke, shadow and depth, where each setter calls notifyChanged
 * only when the stored value actually changes. hasStroke needs a positive width and a non-zero
 * colour, hasFill needs a non-zero colour, and isPlain means neither holds.
 */
package unnamed;

import com.lanbevex.simplemind.DeferredFlags;

public class StyleSettings extends DeferredFlags {

	public int getFillMode() {
		return this.fillMode;
	}

	public float getStrokeWidth() {
		return this.strokeWidth;
	}

	public boolean hasStroke() {
		return this.strokeWidth > 0 && this.strokeColor != 0;
	}

	public boolean hasFill() {
		return this.fillColor != 0;
	}

	public boolean isPlain() {
		return !this.hasFill() && !this.hasStroke();
	}

	public int getDepth() {
		return this.depth;
	}

	public void setFillMode(int value) {
		if (this.fillMode != value) {
			this.fillMode = value;
			this.notifyChanged();
		}
	}

	public void setStrokeWidth(float width) {
		if (this.strokeWidth != width) {
			this.strokeWidth = width;
			this.notifyChanged();
		}
	}

	public void setDepth(int depth) {
		// Depth is clamped to -4..20 before the comparison, so setDepth(25) stores 20 and a later
		// setDepth(30) stores the same 20 and notifies nothing.
		depth = Math.min(20, Math.max(-4, depth));
		if (this.depth != depth) {
			this.depth = depth;
			this.notifyChanged();
		}
	}


	public void setStrokeColor(int color) {
		if (this.strokeColor != color) {
			this.strokeColor = color;
			this.notifyChanged();
		}
	}


	public void setShadowMode(int value) {
		if (this.shadowMode != value) {
			this.shadowMode = value;
			this.notifyChanged();
		}
	}

	public int getStrokeColor() {
		return this.strokeColor;
	}

	public int getShadowMode() {
		return this.shadowMode;
	}

	public int getFillColor() {
		return this.fillColor;
	}

	public void setFillColor(int fillColor) {
		if (this.fillColor != fillColor) {
			this.fillColor = fillColor;
			this.notifyChanged();
		}
	}


	public int fillMode = 0;
	public float strokeWidth = 4.0f;
	public int shadowMode = 0;
	public int fillColor = MaterialColors.BLUE_100;
	public int strokeColor = MaterialColors.BLUE_A700;
	public int depth = 4;
	/**
	 * Overridden with an empty body, so flag values passed here are ignored.
	 */
	@Override public void setFlags(int flags) { }

}
