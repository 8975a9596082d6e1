/*
 * Tests drive the editor activity on the welcome map through EditorDriver, using menu command ids,
 * dialog buttons, activity results and the search view. They then check the map model, menu items,
 * clipboard, dialogs and toasts. They rely on the welcome map holding topics titled Local, Clouds,
 * Style, Layout and Saving Mind Maps, with Local having the single subtopic Stored on device only.
 * Results from the text screen are handed back by hand through Robolectric's shadows, and
 * lifecycle changes go through the driver's activity controller.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import com.lanbevex.simplemindfree.SimpleMindFreeEditorActivity;

import unnamed.ViewIds;

/** The editor screen's jobs through its menu commands, dialogs and the text screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

    @Test
    public void aTopicAddedThroughTheMenuGetsItsTextFromTheDialog() {
        EditorDriver editor = new EditorDriver();
        MindNode root = editor.select(editor.root());
        int children = root.getChildCount();
        // The insert command adds the child at once, before any text is typed, so the count grows
        // before the dialog is answered.
        editor.command(ViewIds.menuInsertNode);
        assertEquals(children + 1, root.getChildCount());
        NodeTextEditorDialog dialog = editor.dialog(NodeTextEditorDialog.class);
        ((EditText) dialog.getDialog().findViewById(ViewIds.m4)).setText("Budget");
        EditorDriver.click(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Budget", root.getChild(children).getRawText());
    }

    @Test
    public void deleteAsksThroughTheRemoveDialogAndUndoRedoStepThroughIt() {
        EditorDriver editor = new EditorDriver();
        MindNode local = editor.node("Local");
        editor.select(local.getChild(0));
        // Nothing to undo yet: the action bar's undo icon is drawn faded.
        assertTrue(editor.activity.optionsMenu.findItem(ViewIds.menuUndo).getIcon().getAlpha() < 255);
        editor.command(ViewIds.menuDelete);   // a topic without subtopics goes at once
        assertEquals(0, local.getChildCount());
        editor.command(ViewIds.menuUndo);

        // Local is looked up again by its text after the undo rather than through the earlier
        // reference.
        local = editor.node("Local");
        MindNode parent = local.getParent();
        int count = parent.getChildCount();
        editor.select(local);   // it has a subtopic: the remove dialog asks first
        editor.command(ViewIds.menuDelete);
        // The topic count stays the same until the dialog's positive button confirms the removal.
        assertEquals(count, parent.getChildCount());
        EditorDriver.click(editor.dialog(RemoveTopicDialog.class).getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(count - 1, parent.getChildCount());
        editor.command(ViewIds.menuUndo);
        // Undo brings Local back together with its subtopic.
        assertEquals("Stored on device only", editor.node("Local").getChild(0).getRawText());
        editor.command(ViewIds.menuRedo);
        // After redo, the parent is found again by its text and has lost Local once more.
        assertEquals(count - 1, editor.node(parent.getRawText()).getChildCount());
    }

    @Test
    public void aLockedBranchStaysLockedWhenTheEditorComesBack() {
        EditorDriver editor = new EditorDriver();
        MindNode local = editor.select(editor.node("Local"));
        // Locks the connectors of the selected Local branch; selecting Style next must not clear
        // the lock.
        editor.command(ViewIds.menuConnectorsLocked);
        editor.select(editor.node("Style"));
        editor.controller.pause().resume();   // back from the note screen, say
        TopicSelection locked = editor.view.getRedrawScheduler();
        // The selection read back through getRedrawScheduler still holds exactly one entry, Local,
        // in Locked mode after the pause and resume.
        assertEquals(TopicSelection.SelectionMode.Locked, locked.getMode());
        assertEquals(1, locked.entries.size());
        assertSame(local, locked.entries.get(0).getTopic());
    }

    @Test
    public void theNextEditorTakesTheUndoHistoryAsTheEditorLeftIt() {
        EditorDriver editor = new EditorDriver();
        editor.select(editor.node("Local").getChild(0));
        editor.command(ViewIds.menuDelete);
        // The first delete is made before the activity is stopped and restarted with its state
        // saved, the second one after.
        editor.controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();   // back from the note screen
        editor.select(editor.node("Clouds").getChild(0));
        editor.command(ViewIds.menuDelete);
        // Destroying this editor means the next activity built must read the map and its undo
        // history again.
        editor.controller.pause().stop().destroy();

        MindMapEditor next = Robolectric.buildActivity(SimpleMindFreeEditorActivity.class).setup().get().getMindMapView().getMapEditor();
        // One undo restores the topic deleted second, found by its text Auto sync across devices.
        // The one deleted first stays gone, so the history kept its order.
        next.undo();   // takes back the last delete only
        assertFalse(next.getAllNodes().stream().anyMatch(node -> node.getRawText().equals("Stored on device only")));
        assertTrue(next.getAllNodes().stream().anyMatch(node -> node.getRawText().equals("Auto sync across devices")));
    }

    @Test
    public void readOnlyModeLocksTheMapUntilNormalEditing() {
        EditorDriver editor = new EditorDriver();
        editor.select(editor.root());
        editor.command(ViewIds.menuReadOnly);
        // Read-only mode disables the insert command in the options menu.
        assertTrue(editor.view.isReadOnly());
        assertFalse(editor.activity.optionsMenu.findItem(ViewIds.menuInsertNode).isEnabled());
        editor.command(ViewIds.menuNormalEditing);
        assertFalse(editor.view.isReadOnly());
        editor.select(editor.root());
        assertTrue(editor.activity.optionsMenu.findItem(ViewIds.menuInsertNode).isEnabled());
    }

    @Test
    public void theTextScreenEditsTheTopicsNote() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.select(editor.node("Style"));
        editor.command(ViewIds.menuEditText);
        // The edit command starts TextInputActivity for a result. Robolectric records the intent
        // instead of launching it, so the test builds the screen from that intent.
        Intent request = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        TextInputActivity screen = Robolectric.buildActivity(TextInputActivity.class, request).setup().get();
        ((EditText) screen.findViewById(ViewIds.textInput)).setText("Pick one per map");
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.done));
        ShadowActivity result = shadowOf(screen);
        // The text screen's result code and intent are handed back to the editor by hand, which
        // runs its onActivityResult.
        shadowOf(editor.activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        assertEquals("Pick one per map", topic.getRichText());

        // Turning the screen keeps a bold word.
        editor.command(ViewIds.menuEditText);
        request = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        ActivityController<TextInputActivity> controller = Robolectric.buildActivity(TextInputActivity.class, request).setup();
        SpannableString text = new SpannableString("Pick one per map");
        // Bold over characters 0 to 4 covers the word Pick.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ((EditText) controller.get().findViewById(ViewIds.textInput)).setText(text);
        // recreate rebuilds the text screen as a configuration change does; the new instance must
        // still hold the bold span when done is pressed.
        screen = controller.recreate().get();
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.done));
        result = shadowOf(screen);
        shadowOf(editor.activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        // The expected rich text is this literal, built from the bold span over Pick.
        assertEquals("\\*Pick\\* one per map", topic.getRichText());
    }

    @Test
    public void aNoteForATopicNoLongerThereGoesToTheSelectedTopic() {
        EditorDriver editor = new EditorDriver();
        MindNode selected = editor.select(editor.node("Layout"));
        Intent result = new Intent().putExtra("TextInputStringValue", "Kept").putExtra("TextInputTextFormat", "PlainText")
                .putExtra("TextInputTopicID", "no-such-topic");
        // The result uses request code 1, RESULT_OK and a topic id that matches no topic. The note
        // text goes to the selected Layout topic and a toast reports the lost owner.
        editor.activity.onActivityResult(1, android.app.Activity.RESULT_OK, result);
        assertEquals("Kept", selected.getRichText());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lost connection to owner topic"));
    }

    @Test
    public void theOutlineExportGoesToTheClipboard() {
        EditorDriver editor = new EditorDriver();
        editor.select(editor.node("Saving Mind Maps"));
        editor.command(ViewIds.menuExportOutline);
        ClipboardManager clipboard = (ClipboardManager) editor.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Carriage returns are dropped so the check holds whether the export uses CRLF or LF line
        // ends.
        String outline = clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace("\r", "");
        // Tabs mark each level below the selected topic; the outline must not contain the text
        // Welcome.
        assertTrue(outline, outline.contains("Saving Mind Maps\n\tLocal\n\t\tStored on device only\n\tClouds"));
        assertFalse(outline.contains("Welcome"));
        assertEquals(editor.activity.getString(unnamed.ResourceIds.outlineExported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewMapOpensWithItsCentralTopicInOneTextEditor() {
        EditorDriver editor = new EditorDriver();
        // The package-name check has let go of the editor here; the test's own call puts it back.
        assertTrue(EditorHooks.defaultHooks instanceof EditorHooks.NullEditorHooks);
        EditorHooks.defaultHooks = editor.view;
        DocumentEntry created = DocumentStore.getInstance().createDocument(null);
        DocumentManager.getInstance().openByGuid(created.getKey(), null);
        EditorDriver.idle(0);
        // The new map holds only its central topic, and exactly one live fragment, the text editor
        // dialog, is shown for it.
        assertEquals(1, editor.map.getNodeCount());
        assertEquals(1, editor.activity.getLiveFragments().size());
        assertTrue(editor.activity.getLiveFragments().get(0) instanceof NodeTextEditorDialog);
    }

    @Test
    public void aSearchTextMarksTheTopicsThatHoldItAndFilterSwitchesTheMarksOff() {
        EditorDriver editor = new EditorDriver();
        SearchView search = (SearchView) editor.activity.optionsMenu.findItem(ViewIds.menuSearch).getActionView();
        // The search icon in the action bar opens the field; the text is typed and sent.
        search.findViewById(Resources.getSystem().getIdentifier("search_button", "id", "android")).performClick();
        // Sent in upper case, the query still marks Clouds, so matching ignores case; Local does
        // not match.
        search.setQuery("CLOUDS", true);
        // The renderer marks the topics with matchesFilter and dims the others while the filter is on.
        assertTrue(editor.map.isFilterActive());
        assertTrue(editor.node("Clouds").matchesFilter);
        assertFalse(editor.node("Local").matchesFilter);
        // The filter command switches the active filter off and, pressed again, back on with the
        // same text.
        editor.command(ViewIds.menuFilter);
        assertFalse(editor.map.isFilterActive());
        editor.command(ViewIds.menuFilter);
        assertTrue(editor.map.isFilterActive());
        // The field's close button: the first tap clears the text, the second closes the search.
        int close = Resources.getSystem().getIdentifier("search_close_btn", "id", "android");
        search.findViewById(close).performClick();
        search.findViewById(close).performClick();
        assertFalse(editor.map.isFilterActive());
    }

    @Test
    public void formatOpensTheStyleInspectorOnTheSelectedTopicAndLayoutTheLayoutDialog() {
        EditorDriver editor = new EditorDriver();
        editor.select(editor.node("Style"));
        editor.command(ViewIds.menuFormatAction);
        // Format puts the side panel in StyleInspector state, and the inspector, an EditToolbar,
        // holds the Node selection kind.
        assertEquals(MindMapEditorActivity.SidePanel.StyleInspector, editor.activity.panelState);
        assertEquals(DesignElement.ElementKind.Node, ((unnamed.EditToolbar) editor.activity.styleInspector).selectionType);
        editor.select(editor.node("Layout"));
        editor.command(ViewIds.menuLayoutAction);
        // The layout command shows a LayoutDialog as the first live fragment.
        assertNotNull(editor.dialog(LayoutDialog.class));
    }

    @Test
    public void quickAccessListsTheMapsOpenedBeforeAndOpensThePickedOne() {
        EditorDriver editor = new EditorDriver();
        // A long click on the presentation button opens quick access; with no map opened before,
        // it shows the noDocumentToReopen message.
        editor.activity.presentationButton.performLongClick();
        assertEquals(editor.activity.getString(unnamed.ResourceIds.noDocumentToReopen),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String welcome = DocumentManager.getInstance().getCurrentDocument().getPath();
        DocumentEntry plan = DocumentStore.getInstance().createDocument(null);
        DocumentManager.getInstance().openByGuid(plan.getKey(), null);
        EditorDriver.idle(0);
        editor.activity.presentationButton.performLongClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // After a new map is opened, row 0 of the list is the title of the welcome map, the one
        // opened before.
        assertEquals(DocumentStore.getInstance().findDocument(welcome).getText(), list.getAdapter().getItem(0));
        // Clicking that row reopens the welcome map, matched by its path.
        shadowOf(list).performItemClick(0);
        EditorDriver.idle(0);
        assertEquals(welcome, DocumentManager.getInstance().getCurrentDocument().getPath());
    }

    @Test
    public void backLeavesFullScreenBeforeItLeavesTheEditor() {
        EditorDriver editor = new EditorDriver();
        editor.command(ViewIds.menuPresentationMode);
        // In presentation mode, back returns to normal editing and keeps the activity open; the
        // second back finishes it.
        editor.activity.onBackPressed();
        assertEquals(MindMapEditorActivity.EditorMode.NormalEditing, editor.activity.editorMode);
        assertFalse(editor.activity.isFinishing());
        editor.activity.onBackPressed();
        assertTrue(editor.activity.isFinishing());
    }

    @Test
    public void selectTopicsListsTheTopicsTexts() {
        EditorDriver editor = new EditorDriver();
        editor.select(editor.root());
        editor.command(ViewIds.menuSelectNodes);
        AlertDialog dialog = (AlertDialog) editor.dialog(NodePickerDialog.class).getDialog();
        // The list's rows follow getAllNodes order, so the index of Layout there is also its row.
        int row = editor.map.getAllNodes().indexOf(editor.node("Layout"));
        assertEquals("Layout", dialog.getListView().getAdapter().getItem(row).toString());
        // Turning the screen rebuilds the dialog without its topic.
        editor.activity.recreate();
        EditorDriver.idle(0);
    }

    @Test
    public void doneTicksAPlainTopicAndASecondDoneUnticksIt() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.select(editor.node("Layout"));
        // Layout starts with a hidden indicator; done turns it into a checked checkbox, and done
        // again leaves it unchecked.
        assertEquals(MindNode.IndicatorType.Hidden, topic.getRollUpState());
        editor.command(ViewIds.menuToggleDone);
        assertEquals(MindNode.IndicatorType.Checkbox, topic.getRollUpState());
        assertEquals(MindNode.CheckState.Checked, topic.getCheckState());
        editor.command(ViewIds.menuToggleDone);
        assertEquals(MindNode.CheckState.Unchecked, topic.getCheckState());
    }

    @Test
    public void addSiblingBeforeSaysWhatItDoes() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.select(editor.node("Layout"));
        int index = topic.getIndex();
        // The move-earlier item carries the title Add sibling before. It inserts an empty topic at
        // Layout's place and pushes Layout one index later.
        assertEquals("Add sibling before", editor.activity.optionsMenu.findItem(ViewIds.menuMoveEarlier).getTitle().toString());
        editor.command(ViewIds.menuMoveEarlier);
        assertEquals("", topic.getParent().getChild(index).getRawText());
        assertEquals(index + 1, topic.getIndex());
    }
}
