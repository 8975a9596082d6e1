/*
 * Runs StyleSelectorActivity on its own and from the editor, and checks it against the
 * StyleManager singleton. The grid lists the ordered styles, and a tap returns the chosen label
 * while up returns nothing. A drop reorders the styles and saves the order to a file. The menu
 * sets the colour mode and classic styles in stored options. Edit mode deletes a custom style
 * along with its file.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ViewIds;

/** StyleSelectorActivity: the grid of styles, the choice sent back, reorder, colour modes, delete. */
@RunWith(RobolectricTestRunner.class)
public class StyleSelectorTest {

    static StyleSelectorActivity open(String currentStyle) {
        // CurrentStyleKey carries the label of the style to mark in the grid. open(null) sends
        // none.
        Intent intent = new Intent(MainApplication.getAppContext(), StyleSelectorActivity.class).putExtra("CurrentStyleKey", currentStyle);
        return Robolectric.buildActivity(StyleSelectorActivity.class, intent).setup().get();
    }

    static View tile(GridView grid, int position) {
        // Grid children exist only for the visible positions, so the adapter position is shifted
        // by the first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    @Test
    public void listsTheStylesATapReturnsOneAndUpReturnsNone() {
        StyleSelectorActivity activity = open("system.pastel");
        GridView grid = activity.findViewById(ViewIds.styleGrid);
        List<TreeNodeItem> styles = StyleManager.getInstance().getOrderedStyles();
        assertEquals(styles.size(), grid.getCount());
        // The checked grid item must be the style that was passed in, found by its place in the
        // ordered list.
        int pastel = styles.indexOf(StyleManager.getInstance().findStyle("system.pastel", false));
        assertEquals(pastel, grid.getCheckedItemPosition());

        // A tap finishes the activity with RESULT_OK and puts the tapped style's label under
        // CurrentStyleKey.
        grid.performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(styles.get(2).getLabel(), shadowOf(activity).getResultIntent().getStringExtra("CurrentStyleKey"));

        activity = open(null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The editor screen as the launcher starts it (the installer recorded by this test's own call, as in StartApp). */
    static MindMapEditorActivity editor() {
        Context context = RuntimeEnvironment.getApplication();
        // The installer name is recorded before the launch intent is built and the editor starts.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), DocumentManager.getInstance().lastProviderName);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (MindMapEditorActivity) Robolectric.buildActivity(com.lanbevex.simplemindfree.SimpleMindFreeEditorActivity.class, launch).setup().get();
    }

    @Test
    public void theEditorsCommandsOpenTheSelectorAndThePreferencesAndTheChosenStyleIsApplied() {
        MindMapEditorActivity editor = editor();
        shadowOf(editor).clickMenuItem(ViewIds.menuPreferences);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // The map must not already use the pastel style, so that the final check proves the
        // change.
        assertNotEquals("system.pastel", editor.getMindMapView().getMapEditor().getDocument().getLabel());
        shadowOf(editor).clickMenuItem(ViewIds.menuStyleSelector);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StyleSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        StyleSelectorActivity selector = Robolectric.buildActivity(StyleSelectorActivity.class, request.intent).setup().get();
        GridView grid = selector.findViewById(ViewIds.styleGrid);
        int pastel = StyleManager.getInstance().getOrderedStyles().indexOf(StyleManager.getInstance().findStyle("system.pastel", false));
        grid.performItemClick(null, pastel, pastel);
        // Hands the selector's result code and data back to the editor, as the platform would
        // after the selector finishes.
        shadowOf(editor).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("system.pastel", editor.getMindMapView().getMapEditor().getDocument().getLabel());
    }

    @Test
    public void aTileDroppedOnAnotherMovesItAndTheOrderIsSaved() throws Exception {
        StyleSelectorActivity activity = open(null);
        GridView grid = activity.findViewById(ViewIds.styleGrid);
        // Enters edit mode before the long press starts the drag.
        shadowOf(activity).clickMenuItem(ViewIds.editStyles);
        List<TreeNodeItem> before = new ArrayList<>(StyleManager.getInstance().getOrderedStyles());
        View dragged = tile(grid, 0);
        // The long press on tile 0 starts the drag and must report that it was handled.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, dragged, 0, 0));

        // The platform hands the drop to the tile under the finger, with the dragged tile as local state.
        DragEvent drop = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ReflectionHelpers.ClassParameter.from(int.class, DragEvent.ACTION_DROP),
                ReflectionHelpers.ClassParameter.from(float.class, 0f), ReflectionHelpers.ClassParameter.from(float.class, 0f),
                ReflectionHelpers.ClassParameter.from(float.class, 0f), ReflectionHelpers.ClassParameter.from(float.class, 0f),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(Object.class, dragged),
                ReflectionHelpers.ClassParameter.from(android.content.ClipDescription.class, null),
                ReflectionHelpers.ClassParameter.from(android.content.ClipData.class, null),
                ReflectionHelpers.ClassParameter.from(android.view.SurfaceControl.class, null),
                ReflectionHelpers.ClassParameter.from(com.android.internal.view.IDragAndDropPermissions.class, null),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        // DragEvent has no public constructor, so the hidden obtain builds the drop event.
        // Dispatching it to tile 2 moves style 0 to position 2.
        assertTrue(tile(grid, 2).dispatchDragEvent(drop));

        List<TreeNodeItem> after = StyleManager.getInstance().getOrderedStyles();
        // Moving style 0 to position 2 shifts the next two styles up by one: style 1 becomes first
        // and style 2 becomes second. The moved style stays checked in its new place.
        assertEquals(before.get(0), after.get(2));
        assertEquals(before.get(1), after.get(0));
        assertEquals(2, grid.getCheckedItemPosition());
        // The order file holds one style label per line, in grid order.
        List<String> saved = Files.readAllLines(new File(activity.getFilesDir(), "ordered-stylesheets.txt").toPath());
        assertEquals(before.get(0).getLabel(), saved.get(2));
    }

    @Test
    public void theMenuSetsTheColourModeAndClassicStyles() {
        StyleSelectorActivity activity = open(null);
        StyleManager.ColorModeOptions options = StyleManager.getInstance().getOptions();
        TreeNodeItem pastel = StyleManager.getInstance().findStyle("system.pastel", false);
        // Read before any mode change, so it can be compared after switching back to light mode.
        int lightBackground = pastel.getOwner().getBackgroundColor();

        shadowOf(activity).clickMenuItem(ViewIds.colorModeDark);
        assertTrue(options.isDarkMode());
        assertNotEquals(lightBackground, pastel.getOwner().getBackgroundColor());
        assertTrue(activity.menu.findItem(ViewIds.colorModeDark).isChecked());
        shadowOf(activity).clickMenuItem(ViewIds.colorModeLight);
        assertFalse(options.isDarkMode());
        assertEquals(lightBackground, pastel.getOwner().getBackgroundColor());
        shadowOf(activity).clickMenuItem(ViewIds.colorModeAutomatic);
        assertTrue(activity.menu.findItem(ViewIds.colorModeAutomatic).isChecked());
        shadowOf(activity).clickMenuItem(ViewIds.useClassicStyles);
        // Classic styles leave pastel with a single level of relation styles.
        assertEquals(1, pastel.getRelationStyles().getLevelCount());
        assertTrue(activity.menu.findItem(ViewIds.useClassicStyles).isChecked());

        // Saved: the next start reads them back.
        StyleManager.ColorModeOptions reloaded = new StyleManager.ColorModeOptions(activity);
        assertEquals(StyleManager.ColorModeOptions.ColorMode.Automatic, reloaded.getColorMode());
        assertTrue(reloaded.isClassicStyles());
    }

    @Test
    public void aCustomStyleIsDeletedThroughTheEditMode() {
        // Saves a copy of a built-in style as a user file and reloads the installed styles, so
        // that Mine exists as a custom style that can be deleted.
        new StyleFile(StyleManager.getInstance().findStyle("system.gold-palette", false)).writeFile("Mine.smmstyle");
        StyleFile.loadInstalledStyles();
        StyleSelectorActivity activity = open("Mine");
        GridView grid = activity.findViewById(ViewIds.styleGrid);
        shadowOf(activity).clickMenuItem(ViewIds.editStyles);
        // The free edition's edit mode shows no action items, so delete is hidden from the user.
        assertEquals(0, activity.actionMode.getMenu().size());

        int mine = StyleManager.getInstance().getOrderedStyles().indexOf(StyleManager.getInstance().findStyle("Mine", false));
        grid.setItemChecked(mine, true);
        // With no item in the menu to click, the callback is called directly with the delete id.
        activity.actionCallback.onActionItemClicked(activity.actionMode, new RoboMenuItem(ViewIds.deleteStyle));
        assertNull(StyleManager.getInstance().findStyle("Mine", false));
        assertFalse(new File(activity.getFilesDir(), "Mine.smmstyle").exists());
        assertEquals(StyleManager.getInstance().getOrderedStyles().size(), grid.getCount());
        // After the delete nothing is checked, and the grid has shrunk along with the style list.
        assertEquals(GridView.INVALID_POSITION, grid.getCheckedItemPosition());
    }
}
