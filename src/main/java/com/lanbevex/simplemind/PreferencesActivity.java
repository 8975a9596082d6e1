/*
 * Preferences screen that shows settings fragments in tabs. Two tabs are added only outside the
 * free edition. The "INITIAL_TAB" intent extra picks the starting tab on a fresh launch. Each tab
 * change scrolls the tab strip so the selected tab sits at its left edge, retrying until the tab
 * has been laid out.
 */
package com.lanbevex.simplemind;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import unnamed.AdvancedSettingsFragment;
import unnamed.ResourceIds;
import unnamed.TopicToolbarFragment;
import unnamed.ViewIds;
import unnamed.LayoutIds;

public class PreferencesActivity extends EditorActivity  implements TabHost.OnTabChangeListener {

	@Override
	public boolean onCommandSelected(int itemId) {		
		
		// The Up button closes the screen; other command ids go to the superclass.
		boolean result = true;
		if (itemId == android.R.id.home) {
			this.finish();
		} else {			
			result = super.onCommandSelected(itemId);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.preferences);
		
		setupToolbar(true);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(ViewIds.tab_host);
		tabHost.setup(this, getFragmentManager(), android.R.id.tabcontent);
		
		tabHost.addTab(tabHost.newTabSpec("GENERAL").setIndicator(getString(ResourceIds.general_tab)), AppearanceFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("FONTS").setIndicator(getString(ResourceIds.fonts_tab)), ThumbnailSizeFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("SNAP").setIndicator(getString(ResourceIds.snap_tab)), SizeSettingsFragment.class, null);
		if (!MainApplication.isFreeEdition()) {
			tabHost.addTab(tabHost.newTabSpec("IMAGES").setIndicator(getString(ResourceIds.images_tab)), MapSettingsFragment.class, null);
			tabHost.addTab(tabHost.newTabSpec("TOPIC_TOOLBAR").setIndicator(getString(ResourceIds.topic_toolbar_tab)), TopicToolbarFragment.class, null);
		}
		tabHost.addTab(tabHost.newTabSpec("ADVANCED").setIndicator(getString(ResourceIds.advanced_tab)), AdvancedSettingsFragment.class, null);
		
		// Only on first creation, not when the activity is recreated from saved state.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			String initialTab = intent.getStringExtra("INITIAL_TAB");
			if (initialTab != null) {
				tabHost.setCurrentTabByTag(initialTab);
			}
		}

		// Attached after the initial tab is chosen, so that choice does not trigger onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// The superclass handles the item only when onCommandSelected returns false.
		return onCommandSelected(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabChanged(String tabId) {
		scrollSelectedTabIntoView();
	}
	
	@Override
	public void onWindowInsetsApplied(Insets insets) {
	    super.onWindowInsetsApplied(insets);
	    View content = findViewById(android.R.id.tabcontent);
	    if (content != null) {
	        // The left, right and bottom insets pad the tab content; top padding stays 0.
	        content.setPadding(insets.left, 0, insets.right, insets.bottom);
	    }
	}

	public final void scrollSelectedTabIntoView() {
		TabHost tabHost = (TabHost) this.findViewById(ViewIds.tab_host);
		if (tabHost == null) {
			return;
		}
		View tab = tabHost.getCurrentTabView();
		// A width of 0 means the tab isn't laid out yet. The method then retries every 50 ms until
		// it is.
		if (tab != null && tab.getWidth() > 0) {
			int left = tab.getLeft();
			HorizontalScrollView scroller = (HorizontalScrollView) this.findViewById(ViewIds.tab_scroller);
			scroller.scrollTo(left, 0);
			return;
		} else {
			// The tab isn't laid out yet; try again shortly.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollSelectedTabIntoView();
				}
			}, 50);
		}
	}
}
