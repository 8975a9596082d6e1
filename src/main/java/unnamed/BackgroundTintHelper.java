/*
 * Keeps a view's background tint in step with its background and its drawable state. Three sources
 * can supply the tint: the tint stored through ViewTintSupport, the explicit backgroundTint, and
 * the internal tint derived from the background resource. applyBackgroundTint picks one of them
 * and applies it with the view's current drawable state. Every setter updates a TintSpec and then
 * calls applyBackgroundTint. loadFromAttributes seeds the state from XML. onBackgroundDrawableSet
 * and onBackgroundResourceSet replace the internal tint whenever the background changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundTintHelper {

	public final View view;
	public final TintDrawableManager drawableManager;
	public TintSpec backgroundTint;
	public TintSpec internalBackgroundTint;
	/**
	 * Scratch spec used only by applyDrawableTint; it is reused across calls and cleared before
	 * each use, so it carries nothing between calls.
	 */
	public TintSpec temp;
	/**
	 * -1 means no background resource is known. It is set from XML or by onBackgroundResourceSet,
	 * and reset when a drawable is set directly.
	 */
	public int backgroundResId = -1;

	public BackgroundTintHelper(View view) {
		this.view = view;
		drawableManager = TintDrawableManager.get();
	}

	/**
	 * Fills temp from the tint list and mode stored through ViewTintSupport. It returns true only
	 * when at least one of them was found and applied, so the caller knows whether to fall back.
	 */
	public final boolean applyDrawableTint(Drawable background) {
		if (temp == null) {
			temp = new TintSpec();
		}
		final TintSpec info = temp;
		info.clear();
		final ColorStateList tintList = ViewTintSupport.getBackgroundTintList(view);
		if (tintList != null) {
			info.hasTintList = true;
			info.tintList = tintList;
		}
		final PorterDuff.Mode mode = ViewTintSupport.getBackgroundTintMode(view);
		if (mode != null) {
			info.hasTintMode = true;
			info.tintMode = mode;
		}
		if (info.hasTintList || info.hasTintMode) {
			TintDrawableManager.tintDrawable(background, info, view.getDrawableState());
			return true;
		}
		return false;
	}

	public void applyBackgroundTint() {
		final Drawable background = view.getBackground();
		if (background != null) {
			// The ViewTintSupport tint is tried only when an internal tint exists. If that is
			// skipped or finds nothing, the explicit backgroundTint wins over the internal one.
			// With neither present, the drawable is left untouched.
			if (!hasInternalTint() || !applyDrawableTint(background)) {
				if (backgroundTint != null) {
					TintDrawableManager.tintDrawable(background, backgroundTint, view.getDrawableState());
				} else if (internalBackgroundTint != null) {
					TintDrawableManager.tintDrawable(background, internalBackgroundTint, view.getDrawableState());
				}
			}
		}
	}

	public ColorStateList getBackgroundTintList() {
		// Reports only the explicitly set tint, never the internal tint derived from the resource.
		return backgroundTint != null ? backgroundTint.tintList : null;
	}

	public PorterDuff.Mode getBackgroundTintMode() {
		return backgroundTint != null ? backgroundTint.tintMode : null;
	}

	public void loadFromAttributes(AttributeSet attributeSet, int defStyle) {
		final Context context = view.getContext();
		final int[] attrsRes = StyleAttrs.viewBackground;
		final TintTypedAttributes attrs = TintTypedAttributes.obtain(context, attributeSet, attrsRes, defStyle, 0);
		final Context context2 = view.getContext();
		// This call sits before the try block. Only the attribute reads are covered by the
		// finally.
		ViewTintSupport.saveAttributeData(view, context2, attrsRes, attributeSet, attrs.getWrappedArray(), defStyle, 0);
		try {
			if (attrs.hasValue(StyleAttrs.viewBackgroundDrawable)) {
				backgroundResId = attrs.getResourceId(StyleAttrs.viewBackgroundDrawable, -1);
				// The internal tint comes from the manager's lookup for the resource id. When the
				// lookup gives null, any existing internal tint is kept.
				final ColorStateList tint = drawableManager.getTintList(view.getContext(), backgroundResId);
				if (tint != null) {
					setInternalBackgroundTintList(tint);
				}
			}
			if (attrs.hasValue(StyleAttrs.viewBackgroundTint)) {
				// XML tint values go to the ViewTintSupport store, not to the backgroundTint
				// field, so getBackgroundTintList does not report them.
				ViewTintSupport.setBackgroundTintList(view, attrs.getColorStateList(StyleAttrs.viewBackgroundTint));
			}
			if (attrs.hasValue(StyleAttrs.viewBackgroundTintMode)) {
				ViewTintSupport.setBackgroundTintMode(view, TintModes.parse(attrs.getInt(StyleAttrs.viewBackgroundTintMode, -1), null));
			}
		} finally {
			// Recycled in finally so the typed array is released even when a read throws.
			attrs.recycle();
		}
	}

	public void onBackgroundDrawableSet(Drawable bg) {
		// A drawable set directly has no resource id, so the internal tint is dropped. An explicit
		// backgroundTint survives.
		backgroundResId = -1;
		setInternalBackgroundTintList(null);
		applyBackgroundTint();
	}

	public void onBackgroundResourceSet(int resId) {
		backgroundResId = resId;
		// With no manager, the internal tint is cleared instead of looked up.
		setInternalBackgroundTintList(drawableManager != null ? drawableManager.getTintList(view.getContext(), resId) : null);
		applyBackgroundTint();
	}

	/**
	 * null removes the internal spec entirely. A non-null list reuses the existing spec and leaves
	 * its mode fields untouched.
	 */
	public void setInternalBackgroundTintList(ColorStateList tint) {
		if (tint != null) {
			if (internalBackgroundTint == null) {
				internalBackgroundTint = new TintSpec();
			}
			internalBackgroundTint.tintList = tint;
			internalBackgroundTint.hasTintList = true;
		} else {
			internalBackgroundTint = null;
		}
		applyBackgroundTint();
	}

	/**
	 * A null list is still recorded with hasTintList true, and any earlier mode is kept.
	 */
	public void setBackgroundTintList(ColorStateList tint) {
		if (backgroundTint == null) {
			backgroundTint = new TintSpec();
		}
		backgroundTint.tintList = tint;
		backgroundTint.hasTintList = true;
		applyBackgroundTint();
	}

	public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (backgroundTint == null) {
			backgroundTint = new TintSpec();
		}
		backgroundTint.tintMode = tintMode;
		backgroundTint.hasTintMode = true;
		applyBackgroundTint();
	}

	public final boolean hasInternalTint() {
		return internalBackgroundTint != null;
	}
}
