/*
 * Drives PreferencesActivity's tabs and checks each change in two places. One is the
 * "StyleOptions" preferences, and the other is the classes that load those values again after
 * restart() reruns the application's onCreate. open() keeps its ActivityController in a static
 * field, so a test can pause and resume the activity it last opened. page() switches tabs and runs
 * the main looper before looking up the tab's fragment by tag. dialog() and ok() do the same for
 * dialog fragments shown under the empty tag.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.TextStyle;
import unnamed.ViewIds;

/** PreferencesActivity: its tabs, each page's settings saved, and read back by the code that uses them after a restart. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * This static field is overwritten by each open(), so pause and resume apply to the most
     * recently opened activity.
     */
    static ActivityController<PreferencesActivity> controller;

    static PreferencesActivity open() {
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        return controller.get();
    }

    static View page(PreferencesActivity activity, String tag) {
        FragmentTabHost tabs = activity.findViewById(ViewIds.tab_host);
        tabs.setCurrentTabByTag(tag);
        // The main looper is run before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    static SharedPreferences options() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("StyleOptions", 0);
    }

    /** The app as the next process starts it: the settings come back from storage. */
    static void restart() {
        // Running onCreate again on the same application object makes it reload the stored
        // settings.
        RuntimeEnvironment.getApplication().onCreate();
    }

    static DialogFragment dialog(PreferencesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialogs under test are shown under the tag "", which is the tag looked up here.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
    }

    static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTabsOpenAndTheFreeEditionHasNoImagesOrTopicToolbarTab() {
        PreferencesActivity activity = open();
        FragmentTabHost tabs = activity.findViewById(ViewIds.tab_host);
        // The tags and their fragment classes, in tab order. The check uses == on the class, so a
        // subclass would fail it.
        String[] tags = { "GENERAL", "FONTS", "SNAP", "ADVANCED" };
        Class<?>[] pages = { AppearanceFragment.class, ThumbnailSizeFragment.class, SizeSettingsFragment.class, unnamed.AdvancedSettingsFragment.class };
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTab(i);
            assertEquals(tags[i], tabs.getCurrentTabTag());
            assertNotNull(page(activity, tags[i]));
            assertTrue(activity.getFragmentManager().findFragmentByTag(tags[i]).getClass() == pages[i]);
        }
        // The free edition adds no IMAGES or TOPIC_TOOLBAR tab.
        assertNull(shadowOf(tabs).getSpecByTag("IMAGES"));
        assertNull(shadowOf(tabs).getSpecByTag("TOPIC_TOOLBAR"));
        // The home button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void generalSettingsAreSavedAndReadBackByTheirUsers() {
        PreferencesActivity activity = open();
        View page = page(activity, "GENERAL");
        // The starting value is read first, so the click can be checked as a flip.
        boolean wrap = StyleManager.getInstance().isApplyDefaultWordWrap();
        click(page, ViewIds.word_wrap_check);
        click(page, ViewIds.topic_tool_resize);
        click(page, ViewIds.center_connected_roots_check);
        click(page, ViewIds.auto_text_alignment_check);
        // The free edition hides the adjustable relation paths.
        assertEquals(View.GONE, page.findViewById(ViewIds.adjust_relation_path_check).getVisibility());
        ((Spinner) page.findViewById(ViewIds.view_index_scale_spinner)).setSelection(2);
        // The default layout of new maps, through LayoutDialog.
        click(page, ViewIds.layout_mode_setup);
        DialogFragment layouts = dialog(activity);
        assertTrue(layouts instanceof LayoutDialog);
        ((AlertDialog) layouts.getDialog()).findViewById(ViewIds.layout_horizontal).performClick();
        ok(layouts);
        assertTrue(((TextView) page.findViewById(ViewIds.layout_mode_setup)).getText().toString()
                .startsWith(activity.getString(ResourceMapper.getLayoutTypeHint(MindNode.LayoutType.Horizontal))));

        // The old value is passed as the default, so a missing key fails the check.
        assertEquals(!wrap, options().getBoolean("ApplyDefaultWordWrap", wrap));
        assertTrue(options().getBoolean("TopicHasResizeTool", false));
        assertEquals(0.35f, options().getFloat("ReadOnlyScaleFactor", 0), 0);
        assertEquals(MindNode.LayoutType.Horizontal, TextValueConverter.parseLayoutType(options().getString("NewMindMap.LayoutMode", null)));
        restart();
        assertEquals(!wrap, StyleManager.getInstance().isApplyDefaultWordWrap());
        assertTrue(StyleManager.getInstance().hasResizeTool());
        // Only the resize tool was ticked, so the hide tool stays off.
        assertFalse(StyleManager.getInstance().hasHideTool());
        assertTrue(DesignElement.hasDefaultFlag);
        assertFalse(TextStyleOverride.useDefaults);
        assertEquals(0.35f, MindMapEditorView.getMinZoom(), 0);
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("", true, "Root");
        // A new document created after the restart takes the saved default layout.
        assertEquals(MindNode.LayoutType.Horizontal, editor.getRootNodes().get(0).getLayoutType());
    }

    @Test
    public void fontsALevelsStyleTheEditorScaleAndReset() {
        PreferencesActivity activity = open();
        View page = page(activity, "FONTS");
        // Drawing the previews leaves the user's styles as they are.
        TextStyle level0 = StyleManager.getInstance().getStyleForLevel(0);
        assertEquals(level0.getDefaultFontSize(), level0.getFontSize(), 0);
        assertEquals(View.GONE, page.findViewById(ViewIds.outline_style_button).getVisibility());
        TextStyle level1 = StyleManager.getInstance().getStyleForLevel(1);
        float size = level1.getFontSize();
        click(page, ViewIds.level_1_button);
        StyleSettingsDialog fonts = (StyleSettingsDialog) dialog(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        fonts.boldBox.setChecked(true);
        // Line width 14 and shadow 6 are confirmed with OK. After the restart, level 1 reads back
        // a border width of 1.5 and the bold flag.
        fonts.lineWidthBar.setProgress(14);
        fonts.shadowBar.setProgress(6);
        ok(fonts);
        assertEquals(12f, level1.getFontSize(), 0);
        ((SeekBar) page.findViewById(ViewIds.scale_seek_bar)).setProgress(100);
        assertEquals("200%", ((TextView) page.findViewById(ViewIds.scale_label)).getText().toString());

        restart();
        level1 = StyleManager.getInstance().getStyleForLevel(1);
        assertEquals(12f, level1.getFontSize(), 0);
        assertEquals(1.5f, level1.getBorderWidth(), 0);
        assertTrue((level1.getFontStyleFlags() & Typeface.BOLD) != 0);
        assertEquals(2f, StyleManager.getInstance().getEditorScaleFactor(), 0);

        activity = open();
        page = page(activity, "FONTS");
        // The reopened page shows the saved progress of 100.
        assertEquals(100, ((SeekBar) page.findViewById(ViewIds.scale_seek_bar)).getProgress());
        // Reset returns level 1 to the font size captured before the change, and the editor scale
        // to 1.
        click(page, ViewIds.reset_button);
        assertEquals(size, StyleManager.getInstance().getStyleForLevel(1).getFontSize(), 0);
        assertEquals(1f, StyleManager.getInstance().getEditorScaleFactor(), 0);

        // Back from the background a tick still warns; closed at once, the queued preview refresh is harmless.
        click(page, ViewIds.level_1_button);
        fonts = (StyleSettingsDialog) dialog(activity);
        // The dialog is open while the activity pauses and resumes. Ticking italic afterwards must
        // still show the bold and italic warning toast.
        controller.pause().resume();
        fonts.italicBox.setChecked(true);
        assertEquals(activity.getString(unnamed.TextIds.str_bold_italic_warning), ShadowToast.getTextOfLatestToast());
        fonts.dismiss();
        // Time runs after the dismiss, so the preview refresh queued by the tick runs with the
        // dialog gone, and the test expects no failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void snapGuidesAndGridAreSavedAndUsedBySnapController() {
        PreferencesActivity activity = open();
        View page = page(activity, "SNAP");
        click(page, ViewIds.top_icon);
        click(page, ViewIds.snap_to_grid);
        ((SeekBar) page.findViewById(ViewIds.grid_size)).setProgress(11);
        // Pausing saves the page. A new SnapEngine then loads grid snapping and reads progress 11
        // as a grid size of 30.
        controller.pause();
        SnapController.SnapEngine saved = new SnapController.SnapEngine();
        assertEquals(30, saved.getGridSize());
        assertTrue(saved.isSnapToGrid());

        // Moving a topic whose top edge comes near another's: the tops line up, x goes to the grid.
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("", true, "Root");
        MindNode root = editor.getSelectedNode();
        // FreeForm keeps the layout from placing the child, so the snap result is the only thing
        // that moves it.
        root.setLayoutType(MindNode.LayoutType.FreeForm);
        editor.addChildNode();
        MindNode moving = editor.getSelectedNode();
        editor.updateLayout();
        // The anchor is the centre, so the top edge is the anchor y minus half the height.
        float top = root.getAnchor().y - root.getSize().y / 2;
        // The y given puts the moving topic's top 3 px below the root's top. The snap must pull it
        // level, so point.y minus half its height equals top.
        PointF point = new SnapController().snapPoint(editor, moving, 707, top + moving.getSize().y / 2 + 3);
        assertEquals(top, point.y - moving.getSize().y / 2, 0.01f);
        // With a grid of 30, x 707 lies 13 from 720 and 17 from 690, so it goes to 720.
        assertEquals(720, point.x, 0);
    }
}
