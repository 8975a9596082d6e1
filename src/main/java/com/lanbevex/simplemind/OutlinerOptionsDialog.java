/*
 * Dialog fragment that shows the current map's outline in a list sized to most of the screen
 * height. onCreateDialog builds an OutlineAdapter presenter over the list view and an alert dialog
 * with an OK button, plus a view-mode button outside edit mode. onResume then sizes the list and
 * rebinds that button to open a context menu of view modes. A chosen mode goes to the presenter
 * and is saved in the activity's preferences under the key that onCreateDialog reads, and
 * onDestroy releases the presenter.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import unnamed.DimenIds;
import unnamed.BaseDialogFragment;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.ScreenUtils;
import unnamed.ViewIds;

public class OutlinerOptionsDialog extends BaseDialogFragment {

    public OutlineAdapter presenter;
    public View dialogView;

    public static OutlinerOptionsDialog newInstance() {
        return new OutlinerOptionsDialog();
    }

    public final void resizeDialog() {
        // dialogView stays null when onCreateDialog returned the no-document message dialog, so
        // there is nothing to size.
        if(dialogView == null) {
            return;
        }
        var dialogLayout = (LinearLayout)dialogView.findViewById(ViewIds.outlinerContainer);
        var layoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();

        if(layoutParams != null) {
            var screenSize = ScreenUtils.getScreenSize(getActivity());
            screenSize.y -= getStatusBarHeight();
            screenSize.y -= getResources().getDimensionPixelOffset(DimenIds.dialogVerticalMargin);
            // The OK button has a measured height only once the dialog is shown, which is why
            // sizing runs from onResume and after configuration changes; without the button, a
            // second vertical margin is subtracted instead.
            var okButtonView = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if(okButtonView != null) {
                screenSize.y -= okButtonView.getHeight();
            }
            else {
                screenSize.y -= getResources().getDimensionPixelOffset(DimenIds.dialogVerticalMargin);
            }
            // Example: a 2000 px screen, a 60 px status bar, a 40 px margin and a 120 px button
            // give 2000 − 220 = 1780, and times 0.9 that is 1602 px.
            screenSize.y = Math.round(screenSize.y * 0.9f);
            layoutParams.height = screenSize.y;
            dialogLayout.requestLayout();
        }
    }

    public final int getStatusBarHeight() {
        final String name = "status_bar_height", type = "dimen", defPackage = "android";
        // Looks up the platform's status bar dimension by name. An id of 0 means it was not found,
        // so the app's own default dimension is used.
        var resId = getResources().getIdentifier(name, type, defPackage);
        if(resId == 0) {
            resId = DimenIds.defaultStatusBarHeight;
        }
        return getResources().getDimensionPixelSize(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        var editActivity = getMapView();
        if(editActivity == null) {
            return createMessageDialog(ResourceIds.outlinerNoDocument);
        }
        dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.outlinerDialog, null);
        var outlinerView = (DragSortListView)dialogView.findViewById(ViewIds.outlinerListView);
        presenter = new OutlineAdapter(editActivity, outlinerView,false);
        // The saved view mode is restored only outside edit mode, which is also the only case
        // where the view-mode button exists.
        if(!editActivity.isEditing()) {
            var sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            var mode = sharedPreferences.getString("OutlinerDialog.Outliner.Mode", null);
            presenter.setViewModeByName(mode);
        }
        // Read-only maps get the compact list.
        presenter.setCompactMode(editActivity.isReadOnly());
        presenter.uncheckAll();
        presenter.setEnabled(true);
        outlinerView.setEmptyView(dialogView.findViewById(ViewIds.outlinerEmptyView));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        // A null listener keeps the default behavior, so OK dismisses the dialog.
        builder.setPositiveButton(ResourceIds.ok, null);
        if(!editActivity.isEditing()) {
            builder.setNegativeButton(ResourceIds.outlinerViewMode, null);
        }
        var dialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog area.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    // The negative button opens the view mode menu instead of closing the dialog
    public final void bindNegativeButton() {
        // The button is null in edit mode because no negative button was added; nothing is bound
        // then.
        var button = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        if(button != null) {
            // Replacing the button's listener stops the default dismiss. The button is registered
            // for a context menu only while that menu is being opened.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OutlinerOptionsDialog.this.registerForContextMenu(button);
                    OutlinerOptionsDialog.this.getDialog().openContextMenu(button);
                    OutlinerOptionsDialog.this.unregisterForContextMenu(button);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is null when the no-document dialog was built.
        if(presenter != null) {
            presenter.release();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        for(var viewMode : OutlineAdapter.ViewMode.values()) {
            // Menu item ids are ViewMode ordinals set in onCreateContextMenu. An id that matches
            // no mode changes nothing, but the item is still reported as handled.
            if(menuItem.getItemId() == viewMode.ordinal()) {
                presenter.setViewMode(viewMode);
                var sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                var editor = sharedPreferences.edit();
                // Stored by enum name, the form that setViewModeByName reads back.
                editor.putString("OutlinerDialog.Outliner.Mode", presenter.getViewMode().name());
                editor.apply();
                break;
            }
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(0, OutlineAdapter.ViewMode.Hierarchy.ordinal(), 0, ResourceIds.outlinerHierarchy);
        menu.add(0, OutlineAdapter.ViewMode.Checkbox.ordinal(), 0, ResourceIds.outlinerCheckbox);
        menu.add(0, OutlineAdapter.ViewMode.Unchecked.ordinal(), 0, ResourceIds.outlinerUnchecked);
        menu.add(0, OutlineAdapter.ViewMode.Checked.ordinal(), 0, ResourceIds.outlinerChecked);
        menu.add(0, OutlineAdapter.ViewMode.Date.ordinal(), 0, ResourceIds.outlinerDate);

        // Each item's click listener calls onContextItemSelected directly, so selection does not
        // depend on which window callback the dialog's context menu reaches.
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onContextItemSelected(item);
                return true;
            }
        };
        for(int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setOnMenuItemClickListener(handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resizeDialog();
        bindNegativeButton();
    }
}
