/*
 * Base view group for action-bar-style bars. It holds the menu view and presenter, a content
 * height that is re-read from the ActionBar style when the configuration changes, and fade
 * animations for showing and hiding. Subclasses use measureChildWithMargins and
 * layoutChildVertical to place children along a row while tracking the width left and the next x
 * position. Visibility changes made through animateVisibility are applied by AnimationEndListener,
 * which shares currentAnimation with the view. Touch and hover events are always reported as
 * handled.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;

public abstract class AbstractActionBarView extends ViewGroup {

	/**
	 * Wrapped with actionBarPopupTheme when the theme defines one, otherwise the constructor's
	 * context. getContext still returns the unwrapped context.
	 */
	public final Context context;
	public ActionMenuView actionMenuView;
	public ActionMenuPresenter actionMenuPresenter;
	public int contentHeight;
	public ViewPropertyAnimatorCompat currentAnimation;
	public final AnimationEndListener animationListener = new AnimationEndListener();
	public boolean touchHandled;
	public boolean hoverHandled;

	public AbstractActionBarView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public AbstractActionBarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);

		TypedValue value = new TypedValue();
		// resolveAttribute follows references here. A resourceId of 0 means the attribute did not
		// resolve to a resource, so no wrapper is created.
		if (context.getTheme().resolveAttribute(ThemeAttrs.actionBarPopupTheme, value, true) &&
			value.resourceId != 0) {

			this.context = new ContextThemeWrapper(context, value.resourceId);
		}
		else {

			this.context = context;
		}
	}

	/**
	 * Measures the child at most widthSize wide and returns the width left after the child and
	 * reservedSpace, clamped at 0. For example, 300 available, a 120-wide child and 16 reserved
	 * leave 164.
	 */
	public int measureChildWithMargins(View child, int widthSize, int heightMeasureSpec, int reservedSpace) {

		child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), heightMeasureSpec);
		return Math.max(0, widthSize - child.getMeasuredWidth() - reservedSpace);
	}

	/**
	 * Centres the child vertically below topPadding and returns a signed x advance that callers
	 * add to startX: negative when placed leftward, positive when placed rightward. For example, a
	 * height of 56 with a 24-high child and no padding gives a top of 16. A 40-wide child with
	 * stretch true spans startX-40 to startX and returns -40.
	 */
	public int layoutChildVertical(View child, int startX, int topPadding, int parentHeight, boolean stretch) {

		final int childWidth = child.getMeasuredWidth();
		final int childHeight = child.getMeasuredHeight();
		final int childTopSpawn = topPadding + (parentHeight - childHeight) / 2;
		if (stretch) {

			// Lay out to the left of startX
			child.layout(startX - childWidth, childTopSpawn, startX, childTopSpawn + childHeight);
		}
		else {

			// Lay out to the right of startX
			child.layout(startX, childTopSpawn, startX + childWidth, childTopSpawn + childHeight);
		}

		return (stretch ? -1 : 1) * childWidth;
	}

	public ViewPropertyAnimatorCompat animateVisibility(int visibility, long durationMs) {

		// A running fade is cancelled first, so only the newest target visibility is pending.
		if (currentAnimation != null) {
			currentAnimation.cancel();
		}

		ViewPropertyAnimatorCompat anim;
		if (visibility == View.VISIBLE) {

			// When showing a view that is not yet visible, alpha is reset to 0 so the fade starts
			// from transparent.
			if (getVisibility() != View.VISIBLE) {
				setAlpha(0f);
			}

			// Fade in
			anim = ViewCompat.animate(this).alpha(1.0f);
			anim.setDuration(durationMs);
			// attach stores this animator in currentAnimation and records the target visibility
			// before the listener is installed.
			anim.setListener(animationListener.attach(anim, visibility));

			return anim;
		}
		else {

			// Fade out
			anim = ViewCompat.animate(this).alpha(0.0f);
			anim.setDuration(durationMs);
			anim.setListener(animationListener.attach(anim, visibility));

			return anim;
		}
	}

	public int getAnimatedVisibility() {

		// While an animation is pending this reports its target visibility. During a fade-out the
		// view's own visibility is still VISIBLE.
		return currentAnimation != null ? animationListener.finalVisibility : getVisibility();
	}

	public int getContentHeight() {
		return contentHeight;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Re-reads the bar height from the ActionBar style, since it can depend on the new
		// configuration. A missing value yields 0.
		TypedArray a = getContext().obtainStyledAttributes(null, StyleAttrs.ActionBar, ThemeAttrs.actionBarStyle, 0);

		setContentHeight(a.getLayoutDimension(StyleAttrs.ActionBar_height, 0));
		a.recycle();
		if (actionMenuPresenter != null) {

			actionMenuPresenter.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onHoverEvent(MotionEvent ev) {

		final int action = ev.getActionMasked();
		if (action == 9/*HOVER_ENTER*/) {
			hoverHandled = false;
		}

		// Mirrors onTouchEvent. If super ignores the enter event, the rest of that hover sequence
		// skips super until exit or cancel.
		if (!hoverHandled) {

			boolean handled = super.onHoverEvent(ev);
			if (action == 9/*HOVER_ENTER*/ && !handled) {
				hoverHandled = true;
			}
		}

		if (action == 10/*HOVER_EXIT*/ || action == MotionEvent.ACTION_CANCEL) {
			hoverHandled = false;
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchHandled = false;
		}

		// Once super declines the DOWN event, further events of that gesture bypass super until UP
		// or CANCEL clears the flag. Returning true regardless keeps the gesture from reaching
		// views underneath.
		if (!touchHandled) {

			boolean handled = super.onTouchEvent(ev);
			if (action == MotionEvent.ACTION_DOWN && !handled) {
				touchHandled = true;
			}
		}

		if (action == MotionEvent.ACTION_UP ||
			action == MotionEvent.ACTION_CANCEL) {
			touchHandled = false;
		}

		return true;
	}

	public void setContentHeight(int height) {
		contentHeight = height;
		requestLayout();
	}

	@Override
	public void setVisibility(int visibility) {
		// Calls with the current value are ignored. A real change cancels any fade, so that fade's
		// end callback cannot overwrite the visibility set here.
		if (visibility != getVisibility()) {

			if (currentAnimation != null) {
				currentAnimation.cancel();
			}

			super.setVisibility(visibility);
		}
	}

	/**
	 * One listener instance is reused for every animation, so its fields always describe the most
	 * recent attach call.
	 */
	public class AnimationEndListener implements ViewPropertyAnimatorListener {

		public boolean canceled = false;
		public int finalVisibility;

		@Override
		public void onAnimationCancel(View view) {
			canceled = true;
		}

		@Override
		public void onAnimationEnd(View view) {

			// After a cancel, both the visibility and currentAnimation are left as they are.
			if (canceled) {
				return;
			}

			currentAnimation = null;
			// Calls ViewGroup's setVisibility directly, bypassing the override above that would
			// cancel animations.
			AbstractActionBarView.super.setVisibility(finalVisibility);
		}

		@Override
		public void onAnimationStart(View view) {
			// The view is made visible at the start so a fade-in can be seen, and canceled is
			// cleared for this run.
			AbstractActionBarView.super.setVisibility(View.VISIBLE);
			canceled = false;
		}

		public AnimationEndListener attach(final ViewPropertyAnimatorCompat animation, final int visibility) {

			currentAnimation = animation;
			finalVisibility = visibility;
			return this;
		}

	}

	/**
	 * Moves a position by offset in the drawing direction. For example, 100 and 20 give 80 when
	 * drawFromRight is true and 120 otherwise.
	 */
	public static int offsetPosition(int leftPosition, int offset, boolean drawFromRight) {

		if (drawFromRight) {
			return leftPosition - offset;
		}
		else {
			return leftPosition + offset;
		}
	}
}
