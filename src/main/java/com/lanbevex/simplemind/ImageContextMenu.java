/*
 * A context popup for a selected Node element whose buttons are supplied by
 * mapView.buildContextMenu. Clicks on submenu buttons (link, shape, crop, size, edit, arrange)
 * open a PopupMenu built from parallel arrays of title and command ids, and a pick there sends the
 * command id to onItemSelected. Any other button id goes straight to onItemSelected. If showing a
 * PopupMenu throws, the static popupFailed flag switches this and every later submenu to a
 * MenuDialog fragment.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Arrays;

import unnamed.MenuDialog;
import unnamed.NodeContextPopup;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class ImageContextMenu extends NodeContextPopup {
    /**
     * Static, so after one failure every instance uses the dialog fallback; nothing in this class
     * resets it.
     */
    public static boolean popupFailed = false;

    public ImageContextMenu(MindMapEditorView container)
    {
        super(container);
    }

    @Override
    public void createContent() {
        mapView.buildContextMenu(this);
    }

    @Override
    public boolean canShowFor(DesignElement selectedItem) {
        return selectedItem != null && selectedItem.getKind() == DesignElement.ElementKind.Node;
    }

    @Override
    public int getRowCount() {
        // Seven or more buttons split the popup into two rows, and up to six fit in one.
        return buttons.size() > 6 ? 2 : 1;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // shape_command and crop_command also serve as the first entry of their own submenus; a
        // pick from the popup goes to onItemSelected through the menu listener, so it does not
        // reopen the submenu.
        if (id == ViewIds.link_menu_button)
            showLinkMenu(view);
        else if (id == ViewIds.shape_command)
            showShapeMenu(view);
        else if (id == ViewIds.crop_command)
            showCropMenu(view);
        else if (id == ViewIds.size_menu_button)
            showSizeMenu(view);
        else if (id == ViewIds.edit_menu_button)
            showEditMenu(view);
        else if (id == ViewIds.arrange_menu_button)
            showArrangeMenu(view);
        else
            onItemSelected(id);
    }

    public final void showLinkMenu(View view) {
        int[] commHandlers = new int[] { ViewIds.link_command, ViewIds.link_command_2 };
        int[] commTitles = new int[] { ResourceIds.link_command_title, ResourceIds.link_command_2_title };
        // The caption is shown only by the MenuDialog fallback; PopupMenu displays no title.
        showPopupMenu(commTitles[0], commTitles, commHandlers, view);
    }

    public final void showShapeMenu(View view) {
        int[] commTitles = new int[] { ResourceIds.shape_command_title, ResourceIds.shape_command_2_title,
                ResourceIds.shape_command_3_title, ResourceIds.shape_command_4_title, ResourceIds.shape_command_5_title };

        int[] commHandlers = new int[] { ViewIds.shape_command, ViewIds.shape_command_2, ViewIds.shape_command_3,
                ViewIds.shape_command_4, ViewIds.shape_command_5 };

        // The free edition keeps only the first three shape commands. Both arrays are truncated to
        // the same length, so they stay parallel.
        if( MainApplication.isFreeEdition() )
        {
            commTitles = Arrays.copyOf(commTitles, 3);
            commHandlers = Arrays.copyOf(commHandlers, 3);
        }
        showPopupMenu(commTitles[0], commTitles, commHandlers, view);
    }

    public final void showCropMenu(View view) {
        int[] commHandlers = new int[] { ViewIds.crop_command, ViewIds.crop_command_2, ViewIds.crop_command_3 };
        int[] commTitles = new int[] { ResourceIds.crop_command_title, ResourceIds.crop_command_2_title,
                ResourceIds.crop_command_3_title };
        showPopupMenu(ResourceIds.shape_command_title, commTitles, commHandlers, view);
    }

    public final void showSizeMenu(View view) {
        int[] commHandlers = new int[] { ViewIds.size_command, ViewIds.size_command_2 };
        int[] commTitles = new int[] { ResourceIds.size_command_title, ResourceIds.size_command_2_title };
        showPopupMenu(ResourceIds.size_menu_title, commTitles, commHandlers, view);
    }

    public final void showEditMenu(View view) {
        int[] commTitles = new int[] { ResourceIds.edit_command_title, ResourceIds.edit_command_2_title,
                ResourceIds.edit_command_3_title, ResourceIds.edit_command_4_title,
                ResourceIds.edit_command_5_title, ResourceIds.edit_command_6_title, ResourceIds.edit_command_7_title };
        int[] commHandlers = new int[] { ViewIds.edit_command, ViewIds.edit_command_2, ViewIds.edit_command_3,
                ViewIds.edit_command_4 , ViewIds.edit_command_5, ViewIds.edit_command_6,
                ViewIds.edit_command_7 };
        // The fallback dialog's caption is the fifth edit command's title.
        showPopupMenu(commTitles[4], commTitles, commHandlers, view);
    }

    public final void showArrangeMenu(View view) {
        int[] commTitles = new int[] { ResourceIds.arrange_command_title, ResourceIds.arrange_command_2_title,
                ResourceIds.arrange_command_3_title };
        int[] commHandlers = new int[] { ViewIds.arrange_command, ViewIds.arrange_command_2, ViewIds.arrange_command_3 };
        showPopupMenu(commTitles[0], commTitles, commHandlers, view);
    }

    /**
     * menuCaptions and menuHandlers are parallel arrays. Each item's id is its handler id, which
     * onItemSelected receives. menuHandlers must be at least as long as menuCaptions.
     */
    public final void showPopupMenu(int caption, int[] menuCaptions, int[] menuHandlers, View view)
    {
        // Once popupFailed is set, no PopupMenu is attempted and control goes straight to the
        // dialog.
        if( !popupFailed )
        {
            PopupMenu popup = new PopupMenu(activity, view);
            for(int i = 0; i < menuCaptions.length; i++)
            {
                // Every item uses order 0, so entries appear in the order they are added, which
                // matches the array order.
                popup.getMenu().add(Menu.NONE, menuHandlers[i], 0, menuCaptions[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onItemSelected(item.getItemId());
                    // Returning true marks the click as handled by this listener.
                    return true;
                }
            });
            try
            {
                popup.show();
                // A successful show returns here, so the fallback below runs only when the flag
                // was already set or show threw.
                return;
            }
            catch(Exception e)
            {
                // Exceptions from show are caught here, which sets the flag and falls through to
                // the dialog.
                popupFailed = true;
            }
        }
        // Fallback when the popup menu can't be shown
        DialogFragment dialog = MenuDialog.newInstance(caption, menuCaptions, menuHandlers);
        // The cast requires the map view's context to be a MindMapEditorActivity; any other
        // context throws ClassCastException.
        Activity activity = (MindMapEditorActivity)mapView.getContext();
        // This popup is dismissed before the dialog is shown, so the two are never both on screen.
        dismiss();
        dialog.show(activity.getFragmentManager(), "");
    }
}
