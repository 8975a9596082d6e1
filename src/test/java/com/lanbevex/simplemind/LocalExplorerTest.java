/*
 * Drives the document list screen under Robolectric. Each test fills the shared DocumentStore with
 * maps and folders, then starts the activity. It then acts on the screen through menu items, row
 * clicks, row popups, dialogs and synthetic touch events. Helpers idle the main looper before
 * reading anything, so posted work has run by then. rows reads the adapter's entries in display
 * order, and shown, ok and enterName act on whichever dialog appeared last. Several commands are
 * hidden from the menus or popups; tests check that they are hidden and then invoke them directly.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;

import unnamed.ViewIds;

/** The document list (LocalExplorerActivity): its jobs as the screen runs them. */
@RunWith(RobolectricTestRunner.class)
public class LocalExplorerTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its list view and
     * options menu exist when the caller reads them.
     */
    static LocalExplorerActivity start() {
        return Robolectric.buildActivity(LocalExplorerActivity.class).setup().get();
    }

    static List<String> rows(LocalExplorerActivity list) {
        // Idling first lets posted list updates finish, so the rows reflect the last action taken.
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        // The paths are read in adapter order, and the assertions expect them to read as the
        // titles, such as "Work".
        for (FileItem item : ((DocumentListAdapter) list.listView.getAdapter()).entries)
            rows.add(item.path);
        return rows;
    }

    static DocumentEntry map(String title, long modified) {
        // A null parent puts the map at the top level, as createNamedFolder(null, ...) does for
        // folders. The modified time is set directly so the date sort has distinct values to
        // order, such as 1000, 2000 and 3000.
        DocumentEntry entry = DocumentStore.getInstance().createDocument(null);
        entry.setTitle(title);
        entry.lastModified = modified;
        return entry;
    }

    /** The dialog the screen shows last. */
    static AlertDialog shown() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the dialog shown last. */
    static void ok() {
        // Clicking the positive button runs its listener. Idling afterwards lets anything the
        // listener posts, such as a list refresh, complete.
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the name into the name dialog shown last and presses OK. */
    static void enterName(String name) {
        ((EditText) shown().findViewById(ViewIds.new_item)).setText(name);
        ok();
    }

    /** Opens the row's popup (its disclosure button) and gives the popup's buttons. */
    static View popup(LocalExplorerActivity list, int row) {
        // getChildAt counts laid-out child views, not adapter positions. With the few rows used
        // here the two match.
        list.listView.getChildAt(row).findViewById(ViewIds.cellDisclosure).performClick();
        // The popup is found as the application's latest popup window, not through the row, so
        // this read must directly follow the click that opened it.
        return shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Holds the row, moves it onto the other row and lets go. */
    static void drag(ListView view, int from, int to) {
        View source = view.getChildAt(from), target = view.getChildAt(to);
        // The press lands at the centre of the source row. x then stays fixed while y moves to the
        // centre of the target row.
        float x = source.getWidth() / 2f, y = source.getTop() + source.getHeight() / 2f;
        // The move and release happen one millisecond past the long-press timeout after a press at
        // time 0; with a 400 ms timeout, for example, they happen at 401. The gesture is therefore
        // seen as a held press that drags, not a tap.
        long held = android.view.ViewConfiguration.getLongPressTimeout() + 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        float y2 = target.getTop() + target.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, held, MotionEvent.ACTION_MOVE, x, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, held, MotionEvent.ACTION_UP, x, y2, 0));
    }

    @Test
    public void listsTheFolderSortedByNameManuallyOrByDateAndKeepsTheOrder() {
        map("Beta", 2000);
        map("Alpha", 1000);
        map("Gamma", 3000);
        DocumentStore.getInstance().createNamedFolder(null, "Work");
        LocalExplorerActivity list = start();
        // Folders come before maps. The default name sort orders Alpha, Beta, Gamma, although they
        // were created as Beta, Alpha, Gamma.
        assertEquals(Arrays.asList("Work", "Alpha", "Beta", "Gamma"), rows(list));
        assertTrue(list.optionsMenu.findItem(ViewIds.sort_name).isChecked());

        shadowOf(list).clickMenuItem(ViewIds.sort_date);
        // The date sort lists the newest first: Gamma at 3000, Beta at 2000, Alpha at 1000. The
        // folder stays on top.
        assertEquals(Arrays.asList("Work", "Gamma", "Beta", "Alpha"), rows(list));
        shadowOf(list).clickMenuItem(ViewIds.sort_manual);
        // Manual order is creation order (Beta, Alpha, Gamma), which neither sort gives.
        assertEquals(Arrays.asList("Work", "Beta", "Alpha", "Gamma"), rows(list));

        // The next start keeps the order chosen.
        assertEquals(Arrays.asList("Work", "Beta", "Alpha", "Gamma"), rows(start()));
    }

    @Test
    public void theEditorsHomeButtonOpensTheListWhereATappedMapIsOpened() {
        // This test's own call puts it past the installer check: the store the check expects installed the app.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), DocumentManager.getInstance().lastProviderName);
        // The editor activity starts before the map exists, so the map reaches it only by being
        // opened from the list below.
        MindMapEditorActivity editor = Robolectric.buildActivity(com.lanbevex.simplemindfree.SimpleMindFreeEditorActivity.class).setup().get();
        map("Plan", 0);
        shadowOf(editor).clickMenuItem(android.R.id.home);
        // The intent that home started is reused below to build the list activity, as the editor
        // launched it.
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocalExplorerActivity.class.getName(), home.getComponent().getClassName());

        // The package-name check has let go of the editor; the test's own call puts it back.
        EditorHooks.defaultHooks = editor.getMindMapView();
        LocalExplorerActivity list = Robolectric.buildActivity(LocalExplorerActivity.class, home).setup().get();
        int row = rows(list).indexOf("Plan");
        // The row's view is clicked with its index as both position and id. This hands the map to
        // DocumentManager, and the list finishes.
        list.listView.performItemClick(list.listView.getChildAt(row), row, row);
        assertTrue(list.isFinishing());
        // The list hands the map to DocumentManager and closes, back to the editor, which shows it.
        ShadowLooper.idleMainLooper();
        FileEntry open = DocumentManager.getInstance().getCurrentDocument();
        assertEquals("Plan", DocumentStore.getInstance().findDocument(open.getPath()).getText());
        // assertSame checks that the editor view holds the very entry that the manager reports as
        // current.
        assertSame(open, editor.getMindMapView().getLoadedMindMapStorage());
    }

    @Test
    public void newMapAndFolderAreHiddenInTheListAndTheFolderPickerMakesFolders() {
        LocalExplorerActivity list = start();
        // Both add items are hidden, yet clickMenuItem still invokes add_document, and exactly one
        // map results.
        assertFalse(list.optionsMenu.findItem(ViewIds.add_document).isVisible());
        assertFalse(list.optionsMenu.findItem(ViewIds.add_folder).isVisible());
        shadowOf(list).clickMenuItem(ViewIds.add_document);
        assertEquals(1, DocumentStore.getInstance().getDocumentCount());

        // The move-target picker shows its new-folder button; it asks for the name.
        Intent pick = new Intent().putExtra("com.lanbevex.simplemindpro.explorermode", "SelectMoveDirectory");
        // The explorer-mode extra starts the screen as its move-target picker, which has the
        // new-folder button.
        LocalExplorerActivity picker = Robolectric.buildActivity(LocalExplorerActivity.class, pick).setup().get();
        picker.findViewById(ViewIds.buttonCreateFolder).performClick();
        enterName("Work");
        assertEquals("Work", rows(picker).get(0));
    }

    @Test
    public void thePopupRenamesMapsAndFolders() {
        map("Plan", 0);
        DocumentStore.getInstance().createNamedFolder(null, "Work");
        LocalExplorerActivity list = start();
        // Folders come first, so row 0 is the folder Work and row 1 is the map Plan. Renaming Work
        // to Home keeps it in row 0, which makes row 1 still the map on the next rename.
        popup(list, 0).findViewById(ViewIds.rename_item).performClick();
        enterName("Home");
        popup(list, 1).findViewById(ViewIds.rename_item).performClick();
        enterName("Idea");
        assertEquals(Arrays.asList("Home", "Idea"), rows(list));
        // A new DocumentStore, rather than the shared instance, is asked here, so the check covers
        // what a new instance reads back, not only the shared one's memory.
        assertEquals("Idea", new DocumentStore().getDocuments().get(0).getText());
    }

    @Test
    public void duplicateIsOffThePopupHereAndItsCommandOpensTheCopy() {
        DocumentEntry plan = map("Plan", 0);
        DocumentManager.getInstance().currentGuid = DocumentManager.getInstance().lastGuid; // past the installer check
        LocalExplorerActivity list = start();
        assertNull(popup(list, 0).findViewById(ViewIds.duplicate_item));
        // The command id and entry go straight to onItemChanged. The copy, titled "Plan Copy",
        // becomes the current document, and the list finishes.
        list.onItemChanged(ViewIds.duplicate_item, plan);
        DocumentEntry copy = DocumentStore.getInstance().findDocument(DocumentManager.getInstance().getCurrentDocument().getPath());
        assertEquals("Plan Copy", copy.getText());
        assertTrue(list.isFinishing());
    }

    @Test
    public void deleteAsksThenDeletesTheMapForGoodAndTheRecyclerIsEmptied() {
        DocumentStore store = DocumentStore.getInstance();
        DocumentEntry plan = map("Plan", 0);
        // Old is created at the top level and then moved into the recycler folder. That folder
        // then takes row 0, ahead of Plan in row 1.
        map("Old", 0).setParent(store.getOrCreateRecycler());
        LocalExplorerActivity list = start();
        // In this edition a map's delete asks and deletes it; a folder's popup has no delete.
        popup(list, 1).findViewById(ViewIds.delete_item).performClick();
        // Confirming the dialog deletes Plan, so looking up its key afterwards returns null.
        ok();
        assertNull(store.findDocument(plan.getKey()));
        assertNull(popup(list, 0).findViewById(ViewIds.delete_item));

        // Emptying the recycler is off the menu here; its command asks, then deletes what is in it.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        // Row 0 was tapped just above, so the list is now inside the recycler. Emptying it through
        // the hidden menu item and confirming leaves no documents at all, because Plan is already
        // gone and Old was the only other one.
        assertFalse(list.optionsMenu.findItem(ViewIds.empty_recycler).isVisible());
        shadowOf(list).clickMenuItem(ViewIds.empty_recycler);
        ok();
        assertEquals(0, store.getDocumentCount());
    }

    @Test
    public void mapsMoveByDragAndThroughTheDetailsDialog() {
        DocumentEntry plan = map("Plan", 0);
        map("Idea", 0);
        FolderNode work = DocumentStore.getInstance().createNamedFolder(null, "Work");
        LocalExplorerActivity list = start();
        shadowOf(list).clickMenuItem(ViewIds.sort_manual); // rows are dragged in the manual order
        // Before the drag the rows are Work, Plan, Idea: the folder first, then manual creation
        // order. Dragging row 2 (Idea) onto row 1 (Plan) puts Idea ahead of Plan.
        drag(list.listView, 2, 1);
        assertEquals(Arrays.asList("Work", "Idea", "Plan"), rows(list));

        // Details, with its folder list, is off the popup here; its command moves the map.
        assertNull(popup(list, 2).findViewById(ViewIds.details_item));
        list.onItemChanged(ViewIds.details_item, plan);
        // The dialog's custom frame holds the folder list as its first child.
        ListView folders = (ListView) ((ViewGroup) shown().findViewById(android.R.id.custom)).getChildAt(0);
        // Work sits at position 1 of the folder list. Clicking that position moves Plan into Work,
        // so the top level then shows only Work and Idea.
        assertSame(work, folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        assertSame(work, plan.getParent());
        assertEquals(Arrays.asList("Work", "Idea"), rows(list));
    }

    @Test
    public void searchIsOffHereAndTheSearchCallListsTheMatches() {
        map("Plan", 0);
        map("Idea", 0);
        DocumentStore.getInstance().createDocument(DocumentStore.getInstance().createNamedFolder(null, "Work")).setTitle("Planet");
        LocalExplorerActivity list = start();
        assertFalse(list.optionsMenu.findItem(ViewIds.action_search).isVisible());
        // The lower-case query "plan" finds "Plan" at the top level and "Planet" inside Work, so
        // matching ignores case and reaches into folders.
        list.onSearchQueryChanged("plan");
        assertEquals(Arrays.asList("Plan", "Planet"), rows(list));
        // An empty query brings back the folder view in name order: the folder first, then Idea
        // and Plan.
        list.onSearchQueryChanged("");
        assertEquals(Arrays.asList("Work", "Idea", "Plan"), rows(list));
    }

    @Test
    public void theUpButtonAndTheBreadcrumbGoBackUp() {
        DocumentStore.getInstance().createNamedFolder(DocumentStore.getInstance().createNamedFolder(null, "Work"), "Old");
        LocalExplorerActivity list = start();
        // The first click opens Work and the second opens Old inside it, giving a breadcrumb of
        // three items.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        assertEquals(3, list.breadcrumbBar.pathItems.size());
        // The bottom floating button goes up one level, from Old to Work, whose only row is Old.
        list.findViewById(ViewIds.bottomFabImage).performClick();
        assertEquals(Arrays.asList("Old"), rows(list));

        // The bar takes no taps in this edition; its tap on the first item goes to the top.
        assertFalse(list.breadcrumbBar.isEnabled());
        // A touchX of 1 falls on the bar's first item, the top level, whose only row is Work.
        list.breadcrumbBar.touchX = 1;
        list.breadcrumbBar.performClick();
        assertEquals(Arrays.asList("Work"), rows(list));
    }

    @Test
    public void shareIsHiddenHereItsCommandSendsTheStoreAndTheTransferScreenImportsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        DocumentEntry plan = map("Plan", 0);
        // Plan is moved into Work at index 0, so the import below must bring back its folder as
        // well as its title.
        plan.moveTo(DocumentStore.getInstance().createNamedFolder(null, "Work"), 0);
        LocalExplorerActivity list = start();
        assertFalse(list.optionsMenu.findItem(ViewIds.share_store).isVisible());
        shadowOf(list).clickMenuItem(ViewIds.share_store);
        // The started activity is a chooser; the send intent it wraps is read from EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/smmstore", send.getType());
        android.net.Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.getPath().endsWith(".smmstore"));

        // The file, opened with the app, is imported by the transfer screen.
        java.io.File archive = new java.io.File(MainApplication.getScratchDir(list), shared.getLastPathSegment());
        // Plan is removed before the import, so the lookups at the end can succeed only through
        // the imported archive.
        DocumentStore.getInstance().removeDocument(plan);
        Robolectric.buildActivity(com.lanbevex.simplemindfree.TransferActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(archive))).setup();
        // The import runs as a store task. The loop polls up to 500 times, 10 ms apart (about 5
        // seconds), idling the main looper each time, and stops once task is null.
        for (int i = 0; i < 500 && DocumentStore.getInstance().task != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Plan", DocumentStore.getInstance().findDocument(plan.getKey()).getText());
        // The path "/Work/" shows the map was restored into Work.
        assertEquals("/Work/", DocumentStore.getInstance().findDocument(plan.getKey()).getPath());
    }

    @Test
    public void theTransferCommandAsksThenHandsTheStoreToTheOtherEdition() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        map("Plan", 0);
        LocalExplorerActivity list = start();
        assertTrue(list.optionsMenu.findItem(ViewIds.menu_dialog).isVisible());
        shadowOf(list).clickMenuItem(ViewIds.menu_dialog);
        // The command asks first. Only after ok() confirms is the other edition's import activity
        // started, with the store file as its data.
        ok();
        Intent transfer = shadowOf(list).getNextStartedActivity();
        assertEquals("com.lanbevex.simplemindpro.SimpleMindProImportActivity", transfer.getComponent().getClassName());
        assertTrue(transfer.getData().getPath().endsWith(".smmstore"));
    }
}
