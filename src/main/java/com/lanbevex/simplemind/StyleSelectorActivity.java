/*
 * Shows the styles in a grid and returns the tapped style's label to the caller as the
 * "CurrentStyleKey" extra. An action mode, entered through the editStyles command, changes what
 * taps do: they only check an item, and its actions edit, duplicate or delete the checked style
 * while the adapter allows drag reordering. A listener registered with the StyleManager singleton
 * in onCreate refreshes the grid when styles change, and onDestroy removes it. The options menu
 * also switches the colour mode and classic styles, and updateMenuChecks reflects both on the
 * stored menu.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import unnamed.ColorIds;
import unnamed.ColorSwatchDrawable;
import unnamed.DrawableUtils;
import unnamed.AlignmentIds;
import unnamed.TopicGridAdapter;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import android.graphics.Insets;
import unnamed.MenuIds;

public class StyleSelectorActivity extends EditorActivity
{
    public GridView gridView;
    public Menu menu;
    public StyleManager.StyleListener styleListener;
    public ActionMode actionMode;
    public ActionMode.Callback actionCallback;
    public TopicGridAdapter adapter;

    public StyleSelectorActivity()
    {
    }

    /**
     * Returns true when the command is handled here, and false otherwise so onOptionsItemSelected
     * falls through to super. Each option change calls updateMenuChecks, which needs the menu from
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onCommandSelected(int itemId)
    {
        if (itemId == ViewIds.editStyles)
        {
            // Finishing an open mode runs onDestroyActionMode and resets state to null before the
            // new mode is stored below.
            if (actionMode != null)
                actionMode.finish();
            updateActionMode(startActionMode(actionCallback));
            Toast.makeText(this, ResourceIds.editStylesHint, Toast.LENGTH_SHORT).show();
            return true;
        }
        else if (itemId == ViewIds.colorModeAutomatic)
        {
            StyleManager.getInstance().getOptions().setColorMode(StyleManager.ColorModeOptions.ColorMode.Automatic);
            updateMenuChecks();
            return true;
        }
        else if (itemId == ViewIds.colorModeLight)
        {
            StyleManager.getInstance().getOptions().setColorMode(StyleManager.ColorModeOptions.ColorMode.Light);
            updateMenuChecks();
            return true;
        }
        else if (itemId == ViewIds.colorModeDark)
        {
            StyleManager.getInstance().getOptions().setColorMode(StyleManager.ColorModeOptions.ColorMode.Dark);
            updateMenuChecks();
            return true;
        }
        else if (itemId == ViewIds.useClassicStyles)
        {
            // Toggle the value
            StyleManager.getInstance().getOptions().setClassicStyles(!StyleManager.getInstance().getOptions().isClassicStyles());
            updateMenuChecks();
            return true;
        }
        else if (itemId == ViewIds.shareStyles)
        {
            StyleManager.getInstance().shareStyles(this);
            return true;
        }
        else if (itemId == android.R.id.home)
        {
            finish();
            return true;
        }

        return false;
    }

    /**
     * The launching intent is reused, so its other extras go back with the result, and the key
     * read in onCreate is overwritten with the chosen label.
     */
    public final void returnStyleResult(TreeNodeItem styleToUse)
    {
        // Return the selected style
        Intent intent = getIntent();
        intent.putExtra("CurrentStyleKey", styleToUse.getLabel());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A null style, or one the adapter does not hold, gives -1 and leaves the grid untouched. The
     * checked position also decides which action-mode items are enabled, so the mode is
     * invalidated after it changes.
     */
    public final void highlightStyle(TreeNodeItem currentStyle)
    {
        int position = -1;
        if (currentStyle != null)
            position = adapter.indexOfTopic(currentStyle);

        if (position != -1)
        {
            // set the item Checked
            gridView.setSelection(position);
            gridView.smoothScrollToPosition(position);
            gridView.setItemChecked(position, true);
            if (actionMode != null)
            {
                actionMode.invalidate();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is forwarded to the editor dialog, which showStyleEditor shows with the
        // "StyleSheetEditor" tag.
        if (requestCode == 1)
        {
            Fragment fragment = getFragmentManager().findFragmentByTag("StyleSheetEditor");
            if (fragment != null)
            {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.styleSelectorActivity);
        configureToolbar(true, false);
        applyWindowInsets();

        // Get a reference to the GridView using findViewById
        gridView = findViewById(ViewIds.styleGrid);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Create an adapter to bind the items with the view
        adapter = new TopicGridAdapter(this);
        gridView.setAdapter(adapter);

        // Outside the action mode a tap returns the style and closes the activity. Inside it, the
        // tap only changes the single checked item, and invalidating re-runs onPrepareActionMode
        // to enable or disable actions.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (actionMode == null)
                {
                    TreeNodeItem styleToUse = (TreeNodeItem)adapter.getItem(position);
                    returnStyleResult(styleToUse);
                }
                else
                {
                    actionMode.invalidate();
                }
            }
        });

        // Long press starts a drag only in the action mode, after clearing the checked item.
        // Otherwise it returns false and leaves the press unconsumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
               if (actionMode != null)
               {
                   gridView.clearChoices();
                   actionMode.invalidate();
                   adapter.startDrag(view);
                   return true;
               }
               return false;
            }
        });

        actionCallback = new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                // In the free edition the mode still starts, but with an empty menu. This is why
                // onPrepareActionMode null-checks every findItem result.
                if (MainApplication.isFreeEdition())
                    return true;

                int foreground_color = DrawableUtils.getColor(StyleSelectorActivity.this, ColorIds.actionIconColor);

                MenuItem item = menu.add(Menu.NONE, ViewIds.editStyle, Menu.NONE, ResourceIds.editStyle);
                ColorSwatchDrawable settings_icon = new ColorSwatchDrawable(getResources(), AlignmentIds.editIcon);
                DrawableUtils.applyTint(settings_icon, foreground_color);
                item.setIcon(settings_icon);

                item = menu.add(Menu.NONE, ViewIds.duplicateStyle, Menu.NONE, ResourceIds.duplicateStyle);
                settings_icon = new ColorSwatchDrawable(getResources(), AlignmentIds.duplicateIcon);
                DrawableUtils.applyTint(settings_icon, foreground_color);
                item.setIcon(settings_icon);

                item = menu.add(Menu.NONE, ViewIds.deleteStyle, Menu.NONE, ResourceIds.delete);
                settings_icon = new ColorSwatchDrawable(getResources(), AlignmentIds.deleteIcon);
                DrawableUtils.applyTint(settings_icon, foreground_color);
                item.setIcon(settings_icon);

                // Add a "Cancel" option for close action mode
                item = menu.add(Menu.NONE, ViewIds.done, Menu.NONE, ResourceIds.close);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Edit and delete need a checked item whose isCollapsed() is true. Duplicate needs
                // only some checked item. With nothing checked, all three are disabled.
                int itemPosition = gridView.getCheckedItemPosition();
                TreeNodeItem currentItem = null;
                if (itemPosition != GridView.INVALID_POSITION)
                {
                    currentItem = (TreeNodeItem)adapter.getItem(itemPosition);
                }
                boolean isNonStandardItem = (currentItem != null) && currentItem.isCollapsed();
                MenuItem item = menu.findItem(ViewIds.editStyle);
                if (item != null)
                    item.setEnabled(isNonStandardItem);
                item = menu.findItem(ViewIds.duplicateStyle);
                if (item != null)
                    item.setEnabled(currentItem != null);
                item = menu.findItem(ViewIds.deleteStyle);
                if (item != null)
                    item.setEnabled(isNonStandardItem);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                if (item.getItemId() == ViewIds.done)
                {
                    mode.finish();
                    return true;
                }

                // The action applies to the item checked at click time. Duplicate opens the same
                // editor as edit, with clone set to true.
                int itemPosition = gridView.getCheckedItemPosition();
                TreeNodeItem itemToUse = null;
                if (itemPosition != GridView.INVALID_POSITION)
                {
                    itemToUse = (TreeNodeItem)adapter.getItem(itemPosition);
                }
                if (itemToUse != null)
                {
                    if (item.getItemId() == ViewIds.editStyle)
                    {
                        showStyleEditor(itemToUse, false);
                    }
                    else if (item.getItemId() == ViewIds.duplicateStyle)
                    {
                        showStyleEditor(itemToUse, true);
                    }
                    else if (item.getItemId() == ViewIds.deleteStyle)
                    {
                        // The cast relies on every item reporting isCollapsed() being a StyleFile.
                        // The grid is refreshed later through the listener's Removed case.
                        if (itemToUse.isCollapsed())
                        {
                            StyleFile styleFile = (StyleFile) itemToUse;
                            styleFile.deleteStyle();
                        }
                    }
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Closing the mode by any route turns drag mode off and clears the checked item
                // through updateActionMode.
                updateActionMode(null);
            }
        };

        // Each edit refreshes the adapter first. Added then checks and scrolls to the new style.
        // Removed drops the checked item, whose position may now point elsewhere, and re-evaluates
        // the actions. Other change types only refresh.
        styleListener = new StyleManager.StyleListenerAdapter() {
            @Override
            public void onStyleEdited(TreeNodeItem item, StyleManager.StyleChangeType type)
            {
                adapter.notifyDataSetChanged();

                switch (type)
                {
                    case Added:
                        highlightStyle(item);
                        break;

                    case Removed:
                        gridView.clearChoices();
                        if (actionMode != null)
                            actionMode.invalidate();
                        break;
                }
            }
        };
        StyleManager.getInstance().addListener(styleListener);

        // Highlights the style the caller passed in. highlightStyle ignores a missing or unknown
        // key.
        String initialStyle = getIntent().getStringExtra("CurrentStyleKey");
        TreeNodeItem currentStyle = StyleManager.getInstance().findStyle(initialStyle, false);

        highlightStyle(currentStyle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.styleSelector, menu);
        // Kept for updateMenuChecks, which is called outside menu callbacks.
        this.menu = menu;
        // Share is hidden here, so the shareStyles command is not reachable from this menu.
        menu.findItem(ViewIds.shareStyles).setVisible(false);
        updateActionItems(menu, false);
        convertMenuIcons(menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Clearing menu means updateMenuChecks must not run after this point. The listener is
        // removed so the singleton stops calling back into this activity.
        menu = null;
        super.onDestroy();
        StyleManager.removeListener(styleListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return onCommandSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Re-syncs the check marks each time the menu is prepared, since options can change
        // elsewhere.
        updateMenuChecks();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onWindowInsetsApplied(Insets padding)
    {
        super.onWindowInsetsApplied(padding);
        // The grid takes the side and bottom insets, and its top padding stays at zero.
        gridView.setPadding(padding.left, 0, padding.right, padding.bottom);
    }

    /**
     * Single place that keeps actionMode, the adapter's drag mode and the grid's checked item in
     * step. It is called with null when the mode ends.
     */
    public final void updateActionMode(ActionMode mode)
    {
        actionMode = mode;
        adapter.setDragMode(mode != null);
        gridView.clearChoices();
        if (actionMode != null)
            actionMode.invalidate();
    }

    /**
     * The dialog comes only from a MainApplication and only when createActivityHelper returns one.
     * Its tag must match the lookup in onActivityResult.
     */
    public final void showStyleEditor(TreeNodeItem item, boolean clone)
    {
        DialogFragment dialog = null;
        Application application = getApplication();
        if (application instanceof MainApplication)
        {
            MainApplication app = (MainApplication) application;
            dialog = app.createActivityHelper(this, item, clone);
        }

        if (dialog != null)
            dialog.show(this.getFragmentManager(), "StyleSheetEditor");
    }


    /**
     * Precondition: menu is set and contains useClassicStyles. The item for the current colour
     * mode is checked, and a mode not in the switch checks none.
     */
    public final void updateMenuChecks()
    {
        MenuItem item = null;
        switch (StyleManager.getInstance().getOptions().getColorMode())
        {
            case Automatic:
                item = menu.findItem(ViewIds.colorModeAutomatic);
                break;

            case Light:
                item = menu.findItem(ViewIds.colorModeLight);
                break;

            case Dark:
                item = menu.findItem(ViewIds.colorModeDark);
                break;
            default:
                break;
        }
        if (item != null)
            item.setChecked(true);
        item = menu.findItem(ViewIds.useClassicStyles);
        item.setChecked(StyleManager.getInstance().getOptions().isClassicStyles());
    }
}
