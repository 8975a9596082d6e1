/*
 * Base activity that tracks its own lifecycle stage, registers itself with the application while
 * started, and shows or hides an overlay view in response to an item queue. onResume installs a
 * fresh queue listener and onPause removes it, so only the resumed instance reacts to queue
 * events. Subclasses call setupToolbar or configureToolbar after their layout is set, since both
 * look up the toolbar by view id. Subclasses may also override onCommandSelected, allowFeature and
 * onWindowInsetsApplied. Action items are placed by measuring the title text against the screen
 * width.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toolbar;

import unnamed.AttrIds;
import unnamed.ColorSwatchDrawable;
import unnamed.DimenIds;
import unnamed.ScreenUtils;
import unnamed.TextStyle;
import unnamed.ViewIds;

public class EditorActivity extends Activity {

	/**
	 * Stages written by the lifecycle callbacks below: Created after onCreate and onStop, Visible
	 * after onStart and onPause, Active after onResume, and Destroyed after onDestroy; Initial
	 * holds until onCreate runs.
	 */
	public enum SelectionState {
		Initial,
		Created,
		Visible,
		Active,
		Destroying,
		Destroyed;

		public boolean isDestroyed() {
			return this == Destroying || this == Destroyed;
		}
		public boolean isActive() {
			return this == Active;
		}
	}
	public SelectionState lifecycleState = SelectionState.Initial;
	/**
	 * Wall-clock time of onCreate; it also serves as this instance's id in the application's
	 * active-id set.
	 */
	public long createdTime;
	public boolean largeScreen;

	/**
	 * True only when the long side reaches the long-side minimum and the short side reaches the
	 * short-side minimum; using min and max gives the same answer in portrait and landscape.
	 * Example: a 1200 by 1920 screen with minimums of 600 and 960 passes both checks.
	 */
	public boolean computeLargeScreen() {
		var screenSize = ScreenUtils.getScreenSize(this);
		final var smallestSide = Math.min(screenSize.x, screenSize.y);
		final var biggestSide = Math.max(screenSize.x, screenSize.y);
		final var largeEnoughSide = getResources().getDimensionPixelSize(DimenIds.largeScreenMinShortSide);
		return biggestSide >= getResources().getDimensionPixelSize(DimenIds.largeScreenMinLongSide) && smallestSide >= largeEnoughSide;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createdTime = System.currentTimeMillis();
		lifecycleState = SelectionState.Created;
		largeScreen = computeLargeScreen();
		var typedValue = new TypedValue();
		// Resolves the theme's action bar size into pixels; if the attribute does not resolve,
		// actionBarHeight stays 0 and the inset listener sizes the toolbar from the top inset
		// alone.
		if (getTheme().resolveAttribute(AttrIds.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleState = SelectionState.Destroyed;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is removed before the field is cleared, so the queue drops the same object
		// that onResume installed.
		ItemQueue.getInstance().removeListener(overlayListener);
		overlayListener = null;
		lifecycleState = SelectionState.Visible;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after the base class restores view state, so the overlay starts hidden until the
		// queue next reports an added item.
		hideOverlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		overlayListener = createOverlayListener();
		ItemQueue.getInstance().setListener(overlayListener);
		lifecycleState = SelectionState.Active;
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleState = SelectionState.Visible;
		// Paired with removeActiveId in onStop, so the id is registered only between start and
		// stop.
		MainApplication.addActiveId(createdTime);
	}

	@Override
	public void onStop() {
		super.onStop();
		lifecycleState = SelectionState.Created;
		MainApplication.removeActiveId(createdTime);
	}

	public boolean isActiveState() {
		return lifecycleState.isActive();
	}

	/**
	 * Returns false for every feature id; subclasses override it to enable features.
	 */
	public boolean allowFeature(int featureId) {
		return false;
	}
	public boolean isLargeScreen() {
		return largeScreen;
	}

	public void setupToolbar(boolean hasBack) {
		configureToolbar(hasBack, true);
	}

	/**
	 * Must run after the content view that contains the toolbar id is set. The title is shown only
	 * when hasBack is true, and useInsets false leaves inset handling to the caller.
	 */
	public void configureToolbar(boolean hasBack, boolean useInsets) {
		var toolbar = (Toolbar)findViewById(ViewIds.toolbar);
		setActionBar(toolbar);
		if(getActionBar() != null) {
			getActionBar().setDisplayShowTitleEnabled(hasBack);
		}
		if(useInsets) {
			applyWindowInsets();
		}
	}

	/**
	 * Pixel height of the themed action bar, set in onCreate; the inset listener adds the top
	 * inset to it.
	 */
	public int actionBarHeight;

	// Pads the toolbar below the system bars and display cutout
	public final void applyWindowInsets() {
		// Below this API level no listener is installed, and the toolbar keeps its layout height
		// and padding.
		var version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
		{
			findViewById(android.R.id.content).setOnApplyWindowInsetsListener(
					(view, insets) -> {
				int typeMask = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
				var consumedInsets = insets.getInsets(typeMask);
				var viewToolbar = getToolbar();
				if (viewToolbar != null) {
					viewToolbar.setPadding(consumedInsets.left, consumedInsets.top, consumedInsets.right, 0);
					// Example: a 56 px action bar with a 24 px top inset gives an 80 px toolbar,
					// with the 24 px taken up as top padding.
					viewToolbar.getLayoutParams().height = actionBarHeight + consumedInsets.top;
				}
				onWindowInsetsApplied(consumedInsets);
				// Returning CONSUMED keeps the insets from reaching child views.
				return WindowInsets.CONSUMED;
			});
		}
	}

	public void onWindowInsetsApplied(Insets insets) {
	}

	/**
	 * The one command dispatch of the screens: menu items, buttons and popups hand their ids here.
	 * Subclasses handle their own ids and pass the rest to super; nothing is handled here.
	 */
	public boolean onCommandSelected(int id) {
		return false;
	}

	/**
	 * Non-null only between onResume and onPause.
	 */
	public ItemQueue.Listener overlayListener;

	public Toolbar getToolbar() {
		return findViewById(ViewIds.toolbar);
	}

	
	/**
	 * Each call returns a new listener. showOverlay and hideOverlay look up the overlay by id and
	 * do nothing if the layout lacks it.
	 */
	public ItemQueue.Listener createOverlayListener() {
		return new ItemQueue.Listener() {
			@Override
			public void onItemAdded(String itemId) {
				showOverlay();
			}
			@Override
			public void onQueueEmpty() {
				hideOverlay();
			}
		};
	}
	
	// Shows as many icon items as actions as fit beside the title
	public void updateActionItems(Menu menu, boolean applyPadding) {
		int itemSize  = this.getResources().getDimensionPixelSize(DimenIds.actionItemWidth);
		var windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		if(windowManager != null) {
			var screenSize = ScreenUtils.getScreenSize(this);
			var title = getTitle();
			int titleWidth = 0;
			if(title.length() > 0) {
				var textPaint = TextStyle.getSharedPaint();
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setTextSize(this.getResources().getDimension(DimenIds.actionBarTitleTextSize));
				// The layout width is the ceiling of the title's one-line desired width at the
				// action bar title size; this also changes the typeface, style and size of the
				// shared paint.
				var staticLayout = new StaticLayout(title, textPaint,
						(int) Math.ceil(Layout.getDesiredWidth(title, textPaint)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				titleWidth = staticLayout.getWidth();
				titleWidth += getResources().getDimensionPixelSize(DimenIds.actionBarTitlePadding) * 2;
			}

			int padding = getResources().getDimensionPixelSize(DimenIds.actionBarPaddingStart) + getResources().getDimensionPixelSize(DimenIds.actionBarPaddingEnd);
			// One extra item width is held back from the space left after the title and paddings.
			// Example: a 1080 px screen, a 300 px title with padding, 32 px of bar padding and 144
			// px items give 1080 − 476 = 604, and 604 / 144 = 4 items. A negative result gives a
			// count of 0 or less, so no item is pinned.
			var maxWidth  = screenSize.x - (titleWidth + padding + itemSize);
			int actionMaxCount = maxWidth / itemSize;

			final int visibleFlag = applyPadding ? MenuItem.SHOW_AS_ACTION_WITH_TEXT : 0;
			final int alwaysFlag = MenuItem.SHOW_AS_ACTION_ALWAYS;
			int actionMenuCount = 0;
			for(int i = 0; i < menu.size(); i++) {
				var menuItem = menu.getItem(i);
				// Only visible items with an icon take a slot. The first actionMaxCount of them
				// are pinned with ALWAYS, and every other item falls back to IF_ROOM.
				if(menuItem.isVisible() && actionMenuCount < actionMaxCount && menuItem.getIcon() != null) {
					menuItem.setShowAsAction(visibleFlag | alwaysFlag);
					++actionMenuCount;
				}
				else {
					menuItem.setShowAsAction(visibleFlag | MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}
	}
	
	/**
	 * Wraps the bitmap of each BitmapDrawable icon in a ColorSwatchDrawable; icons of other
	 * drawable types are only logged and left as they are, and items without icons are skipped.
	 */
	public void convertMenuIcons(Menu menu) {
		for(int i = 0; i < menu.size(); ++i) {
            var item = menu.getItem(i);
            Drawable icon = item.getIcon();
			if(icon != null) {
				if(!(icon instanceof BitmapDrawable)) {
					Log.d("Editor", String.format("Non-BitmapDrawableIcon: %s", item.getTitle()));
				}
				else {
                    var bitmapDrawable = (BitmapDrawable)icon;
                    item.setIcon(new ColorSwatchDrawable(getResources(), bitmapDrawable.getBitmap()));
				}
			}			
		}
	}
	
	public void hideOverlay() {
		var overlay = findViewById(ViewIds.overlay);
		if(overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

	public void showOverlay() {
		var overlay = findViewById(ViewIds.overlay);
		if(overlay != null) {
			overlay.setVisibility(View.VISIBLE);
		}
	}


	
}
