/*
 * Shows an upgrade screen with a header message, a list of feature labels each drawn with a tinted
 * check icon, an upgrade button that opens a store page, and a second button that routes to the
 * home screen. onCreate builds the views and fills the list through FeaturesAdapter. It then fixes
 * the list's height to the sum of its measured rows, so every row shows without the list scrolling
 * on its own. Toolbar and menu selections pass through onCommandSelected before the framework sees
 * them, and the menu hides the restore item right after it is inflated.
 */
package com.lanbevex.simplemindfree;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevex.simplemind.EditorActivity;

import unnamed.DrawableUtils;
import unnamed.MessageToaster;
import unnamed.NavigationRouter;

public class InAppPurchaseActivity extends EditorActivity
{
	// Construction and Destruction
	//

	public InAppPurchaseActivity() {

	}

	/**
	 * Returns true for the ids it consumes. Home finishes the activity, and both the restore and
	 * more-info items call onPurchaseAction. Any other id goes to the EditorActivity
	 * implementation, whose result is returned.
	 */
	@Override
	public boolean onCommandSelected(int itemId) {
		if (itemId == android.R.id.home) {

			finish();
			return true;
		}
		else if (itemId == R.id.restore_previous_purchase) {

			onPurchaseAction();
			return true;
		}
		else if (itemId == R.id.action_more_info) {

			onPurchaseAction();
			return true;
		} else {

			return super.onCommandSelected(itemId);
		}
	}
	//
	// Inherited from Activity
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout has to be set before the findViewById calls below, which look up views inside
		// it.
		setContentView(R.layout.activity_inapp_purchase);

		setupToolbar(true);

		// Show the home button as up
		final ActionBar actionBar = getActionBar();
		// getActionBar can return null, for example under a theme without an action bar, so the
		// up-navigation flags are set only when a bar exists.
		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		final Button upgradeButton = findViewById(R.id.upgrade_button);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The static helpers take the activity as a parameter, so the anonymous listener
				// passes the outer instance rather than itself.
				onUpgrateClicked(InAppPurchaseActivity.this);
			}
		});

		final TextView headerLabel = findViewById(R.id.header_label);
		final Button restoreButton = findViewById(R.id.restore_button);

        setTitle(R.string.upgrade_ad_dialog_title);
        upgradeButton.setText(R.string.upgrade_ad_dialog_buy_button);

		// The view with id restore_button gets the more-info text and a help icon at its start
		// edge, which is relative and so flips under right-to-left layouts. Its click listener
		// sends the user home.
		restoreButton.setText(R.string.action_more_info);
		restoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_action_help, 0, 0, 0);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onMoreInfoClicked(InAppPurchaseActivity.this);
			}
        });

		headerLabel.setText(R.string.upgrade_ad_dialog_message);

		final ListView featureList = findViewById(R.id.features_list);
		final FeaturesAdapter adapter = new FeaturesAdapter(this);
		featureList.setAdapter(adapter);

		// Calculate ListView height
		//
		int totalHeight = 0;
		// Each row is built and measured with spec 0, which is MeasureSpec.UNSPECIFIED on both
		// axes, so each row reports its natural height. For example, 10 rows of 48px each add up
		// to 480px.
		for (int index = 0; index < adapter.getCount(); index++) {

			View listItem = adapter.getView(index, null, featureList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = featureList.getLayoutParams();
		// Dividers sit only between rows, hence count minus one. With 10 rows of 48px and a 1px
		// divider the list becomes 480 + 9 = 489px tall.
		params.height = totalHeight + (featureList.getDividerHeight() * (adapter.getCount() - 1));
		featureList.setLayoutParams(params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.inapp_purchase_menu, menu);

		// By default hide purchase action
		convertMenuIcons(menu);
		// convertMenuIcons runs first; the restore item is then hidden whatever state convertMenuIcons left
		// it in.
		menu.findItem(R.id.restore_previous_purchase).setVisible(false);

		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * onCommandSelected gets the first chance; only items it does not consume reach the framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// First check this
		return onCommandSelected(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	// Implementation
	//
	public static void onMoreInfoClicked(InAppPurchaseActivity self)
	{
		self.navigateHome();
	}

	public static void onUpgrateClicked(InAppPurchaseActivity self)
	{
		self.openStorePage();
	}

	public final void navigateHome() {

		NavigationRouter.getInstance().open("home", this);
	}

	public final void openStorePage() {
		// Views a market: URI for the pro package. If no installed activity can handle it,
		// startActivity throws, and the catch shows the exception's message as a long toast
		// instead of letting the activity crash.
		try {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.lanbevex.simplemindpro"));
			startActivity(intent);
		}
		catch (Exception exc) {

			MessageToaster.makeText(InAppPurchaseActivity.this, exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public final void onPurchaseAction() {

		// Nothing to do
	}

	/**
	 * Adapter over the fixed feature label strings, using the platform's single-line item layout.
	 * Every row returned by getView gets the check icon on its leading side.
	 */
	public static class FeaturesAdapter extends ArrayAdapter<String> {

		// Members
		//
		public final boolean isRtl;
		public Drawable checkIcon;

		// Construction and destruction
		//
		public FeaturesAdapter(Context context) {

			super(context, android.R.layout.simple_list_item_1, android.R.id.text1, getFeatureLabels(context));

			// isRtl is read once from the context's configuration, so a later change in layout
			// direction needs a new adapter.
			this.isRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

			checkIcon = DrawableUtils.getTintedBitmapDrawable(context, R.drawable.ic_action_checkbox_checked, DrawableUtils.getColor(context, R.color.list_view_detail_icon_tint_color));
			checkIcon = DrawableUtils.getTintedBitmapDrawable(context, R.drawable.ic_action_accept, DrawableUtils.getColor(context, R.color.list_view_detail_icon_tint_color));
		}

		// Getters/Setters
		//
		public static String[] getFeatureLabels(Context context) {

			Resources resources = context.getResources();
			// The array order is the row order of the list, and the strings resolve in the
			// context's current locale.
			return new String[] {

					resources.getString(R.string.app_feature_share_your_mind_map),
					resources.getString(R.string.app_feature_synchronization_using_clouds),
					resources.getString(R.string.app_feature_images_and_photos),
					resources.getString(R.string.app_feature_add_crosslinks),
					resources.getString(R.string.app_feature_checkboxes),
					resources.getString(R.string.app_feature_link_topics),

					resources.getString(R.string.app_feature_label_relations),
					resources.getString(R.string.app_feature_change_mindmap_style),
					resources.getString(R.string.app_feature_export_to_reminders_or_calendar),
					resources.getString(R.string.app_feature_organize_in_folders),
			};
		}

		// Implementation
		//
		public final View applyCheckIcons(View view) {

			TextView textView = view.findViewById(android.R.id.text1);
			if (textView != null) {

				// setCompoundDrawablesWithIntrinsicBounds uses absolute left and right slots. The
				// icon therefore goes on the right for right-to-left layouts and on the left
				// otherwise, which keeps it on the leading side. A row without a text1 view is
				// returned unchanged.
				textView.setCompoundDrawablesWithIntrinsicBounds(isRtl ? null : checkIcon, null, isRtl ? checkIcon : null, null);
			}

			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// super.getView either rebinds convertView or inflates a new row and sets its label.
			// The icon is applied on every call, so recycled rows get it as well.
			View view = super.getView(position, convertView, parent);
			return applyCheckIcons(view);
		}
	}

}
