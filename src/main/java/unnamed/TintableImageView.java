/*
 * An ImageView that applies background and image tint through two helpers. The constructor wraps
 * the context, checks the theme and lets each helper read its XML attributes. After that, each
 * background change, image change or drawable state change reapplies the matching tint. The
 * support tint getters and setters are forwarded to the helpers.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

	public final BackgroundTintHelper backgroundHelper;
	public final ImageTintHelper imageHelper;
	/**
	 * Becomes true on the first setImageLevel call and stays true, which stops copying the level
	 * from new drawables.
	 */
	public boolean imageLevelSet = false;

	public TintableImageView(Context context) {
		this(context, null);
	}

	public TintableImageView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
		// The wrapped context goes to super, so getContext() returns it for the theme check and
		// the helpers.
		super(TintContexts.wrap(context), attrs, defStyle);
		ThemeChecks.verify(this, getContext());
		backgroundHelper = new BackgroundTintHelper(this);
		backgroundHelper.loadFromAttributes(attrs, defStyle);
		imageHelper = new ImageTintHelper(this);
		imageHelper.loadFromAttributes(attrs, defStyle);
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// The null checks matter because the View constructor can call these overrides before the
		// final helper fields are assigned.
		if (backgroundHelper != null) {
			backgroundHelper.applyBackgroundTint();
		}
		if (imageHelper != null) {
			imageHelper.applyImageTint();
		}
	}

	public ColorStateList getSupportBackgroundTintList() {
		return backgroundHelper != null ? backgroundHelper.getBackgroundTintList() : null;
	}

	public PorterDuff.Mode getSupportBackgroundTintMode() {
		return backgroundHelper != null ? backgroundHelper.getBackgroundTintMode() : null;
	}

	public ColorStateList getSupportImageTintList() {
		return imageHelper != null ? imageHelper.getImageTintList() : null;
	}

	public PorterDuff.Mode getSupportImageTintMode() {
		return imageHelper != null ? imageHelper.getImageTintMode() : null;
	}

	public boolean hasOverlappingRendering() {
		// Reports overlapping rendering only when both the image helper and the superclass do.
		return imageHelper.hasOverlappingRendering() && super.hasOverlappingRendering();
	}

	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		if (backgroundHelper != null) {
			backgroundHelper.onBackgroundDrawableSet(background);
		}
	}

	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		if (backgroundHelper != null) {
			backgroundHelper.onBackgroundResourceSet(resid);
		}
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (imageHelper != null) {
			imageHelper.applyImageTint();
		}
	}

	public void setImageDrawable(Drawable drawable) {
		// The level is read from the incoming drawable before super replaces the image, then
		// reapplied after tinting, unless a level was set explicitly.
		if (imageHelper != null && drawable != null && !imageLevelSet) {
			imageHelper.readDrawableLevel(drawable);
		}
		super.setImageDrawable(drawable);
		if (imageHelper != null) {
			imageHelper.applyImageTint();
			if (!imageLevelSet) {
				imageHelper.applyDrawableLevel();
			}
		}
	}

	public void setImageLevel(int level) {
		super.setImageLevel(level);
		imageLevelSet = true;
	}

	public void setImageResource(int resId) {
		if (imageHelper != null) {
			// Does not call super. Loading the resource is left entirely to imageHelper, so
			// nothing happens while imageHelper is null.
			imageHelper.setImageResource(resId);
		}
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (imageHelper != null) {
			imageHelper.applyImageTint();
		}
	}

	public void setSupportBackgroundTintList(ColorStateList tint) {
		if (backgroundHelper != null) {
			backgroundHelper.setBackgroundTintList(tint);
		}
	}

	public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (backgroundHelper != null) {
			backgroundHelper.setBackgroundTintMode(tintMode);
		}
	}

	public void setSupportImageTintList(ColorStateList tint) {
		if (imageHelper != null) {
			imageHelper.setImageTintList(tint);
		}
	}

	public void setSupportImageTintMode(PorterDuff.Mode tintMode) {
		if (imageHelper != null) {
			imageHelper.setImageTintMode(tintMode);
		}
	}

}
