/*
 * Exercises the editor commands reached from a topic's progress, date and link handles, from
 * double taps on text items and images, from the link kind dialog, and from popup buttons for
 * relations, images, groups and shapes. Each test runs on a fresh EditorDriver over the welcome
 * map. Where a command starts another activity, the test builds that activity from the started
 * intent and drives it. It then hands the activity's result back with receiveResult, which brings
 * the editor its answer. Popups are opened through MapViewTest.popupButton.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.ShapeType;
import unnamed.TextFormat;
import unnamed.ViewIds;

/**
 * The commands of the map's popups, handles and dialogs. The free edition makes no cross-links,
 * groups or images from its menus, so the test's own calls put them on the welcome map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupCommandsTest {

    @Test
    public void theProgressHandleStepsTheProgress() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.node("Style");
        // The indicator and a starting value are set, then laid out, so that the checkbox area
        // exists and has a position.
        topic.setIndicator(MindNode.IndicatorType.ProgressBar);
        topic.setProgress(30);
        editor.map.updateLayout();
        PointF box = new PointF();
        topic.computeCheckboxOrigin(box);
        // A tap 8 px inside the box moves the progress from 30 to 40, a step of 10.
        editor.tap(new PointF(box.x + 8, box.y + 8));
        assertEquals(40, topic.getProgress());
    }

    @Test
    public void theDateHandlePicksANewDate() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.node("Style");
        // Giving the topic a date makes its date box appear.
        topic.setDate(new Date(1700000000000L));
        editor.map.updateLayout();
        PointF at = new PointF();
        topic.computeDateOrigin(at);
        // The tap lands in the centre of the date box.
        editor.tap(new PointF(at.x + topic.getDateSize().x / 2, at.y + topic.getDateSize().y / 2));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 in both DatePickerDialog and Calendar, so 0 here is January, and the
        // check below uses the same numbering.
        picker.updateDate(2030, 0, 15);
        EditorDriver.click(picker, DialogInterface.BUTTON_POSITIVE);
        Calendar day = Calendar.getInstance();
        day.setTime(topic.getDate());
        assertEquals(Arrays.asList(2030, 0, 15), Arrays.asList(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Two taps 100 ms apart, used for double taps in this class.
     */
    static void doubleTap(EditorDriver editor, PointF at) {
        editor.tap(at);
        EditorDriver.idle(100);
        editor.tap(at);
    }

    @Test
    public void aDoubleTappedTextItemIsEditedInTheTextScreen() {
        EditorDriver editor = new EditorDriver();
        TextItem item = editor.node("Style").addTextItem();
        item.setText("Draft", TextFormat.PlainText);
        item.setPosition(0, 90);
        editor.map.updateLayout();
        doubleTap(editor, item.getAnchor());
        // The text item is edited in a screen started for a result. That screen is built from the
        // same intent, so it receives the item's extras.
        Intent request = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        TextInputActivity screen = Robolectric.buildActivity(TextInputActivity.class, request).setup().get();
        ((EditText) screen.findViewById(ViewIds.textInput)).setText("Final");
        // Choosing done sets the screen's result, which is passed back to the editor by hand.
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.done));
        shadowOf(editor.activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Final", item.getText());
    }

    @Test
    public void aDoubleTappedImageOpensForViewingThroughTheFileProvider() throws Exception {
        EditorDriver editor = new EditorDriver();
        // The saved bitmap's cache id is used as the image link, so the image has a real file
        // behind it.
        String id = editor.map.getHostCache().saveBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        ImageElement image = editor.node("Style").addLink(id, null);
        image.setPosition(0, 90);
        editor.map.updateLayout();
        doubleTap(editor, image.getAnchor());
        // The started intent wraps the view intent in EXTRA_INTENT. The data of the inner intent
        // must use the app's file provider authority.
        Intent shown = shadowOf(editor.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MainApplication.getFileProviderAuthority(), shown.getData().getAuthority());
    }

    @Test
    public void aBrokenMapLinkIsPointedAtAMapPickedFromTheList() {
        EditorDriver editor = new EditorDriver();
        DocumentEntry plan = LocalExplorerTest.map("Plan", 0);
        MindNode topic = editor.node("Style");
        // "gone" names no map, so the link cannot be resolved.
        topic.setLinkLabel("gone", null);
        editor.map.updateLayout();
        PointF at = new PointF();
        topic.computeLinkOrigin(at);
        editor.tap(new PointF(at.x + 4, at.y + 4));
        // The neutral button of the link dialog starts the map picker for a result.
        EditorDriver.click(editor.dialog(LinkTypeDialog.class).getDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent request = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        LocalExplorerActivity picker = Robolectric.buildActivity(LocalExplorerActivity.class, request).setup().get();
        // The row of "Plan" is clicked with that row used as both position and id.
        int row = LocalExplorerTest.rows(picker).indexOf("Plan");
        picker.listView.performItemClick(picker.listView.getChildAt(row), row, row);
        shadowOf(editor.activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The link now holds the picked entry's key and resolves to it.
        assertEquals(plan.getKey(), topic.getLink().getTextValue());
        assertTrue(topic.getLink().isResolved());
    }

    static void linkKindDialog(EditorDriver editor, MapSource.SourceType kind) {
        // The dialog is shown for the given kind with an empty value. The driver finds it by
        // class, not by tag.
        LinkTypeDialog.newInstance("", kind).show(editor.activity.getFragmentManager(), "");
        EditorDriver.idle(0);
        // The neutral button asks for a new target in the way the kind needs: an address prompt
        // for a URL, a contact picker for a phone contact.
        EditorDriver.click(editor.dialog(LinkTypeDialog.class).getDialog(), DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void theLinkKindDialogAsksForANewAddress() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.select(editor.node("Style"));
        topic.setLinkUrl("https://old.example");
        linkKindDialog(editor, MapSource.SourceType.UrlLink);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("https://new.example");
        EditorDriver.click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://new.example", topic.getLink().getTextValue());
    }

    @Test
    public void theLinkKindDialogTakesAContactFromThePicker() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.select(editor.node("Style"));
        linkKindDialog(editor, MapSource.SourceType.PhoneContact);
        Intent request = shadowOf(editor.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The picker's answer is faked as a contact URI. The link keeps it as its text value and
        // takes the phone contact kind.
        shadowOf(editor.activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals(MapSource.SourceType.PhoneContact, topic.getLink().getSourceType());
        assertEquals("content://com.android.contacts/contacts/7", topic.getLink().getTextValue());
    }

    @Test
    public void theRelationPopupTurnsACrossLinkAround() {
        EditorDriver editor = new EditorDriver();
        CrossLinkConnection link = editor.map.newLink(editor.node("Style"), editor.node("Layout"));
        editor.map.setSelectedItem(link);
        // The q button must swap the link's direction.
        MapViewTest.popupButton(editor, ViewIds.q).performClick();
        assertTrue(link.isSwapped());
    }

    @Test
    public void theImagePopupMovesAnImageLater() {
        EditorDriver editor = new EditorDriver();
        MindNode style = editor.node("Style");
        ImageElement first = style.addLink("a.png", "a"), second = style.addLink("b.png", "b");
        editor.map.setSelectedItem(first);
        MapViewTest.popupButton(editor, ViewIds.move_to_next).performClick();
        // move_to_next swaps the first image with the one after it in the topic's items.
        assertEquals(Arrays.asList(second, first), style.getItems());
    }

    @Test
    public void theGroupPopupBringsAGroupForward() {
        EditorDriver editor = new EditorDriver();
        // The groups list starts in creation order, [front, back].
        NodeGroupItem front = editor.map.createGroup(new ArrayList<>(Arrays.asList(editor.node("Style"))));
        NodeGroupItem back = editor.map.createGroup(new ArrayList<>(Arrays.asList(editor.node("Layout"))));
        editor.map.setSelectedItem(back);
        MapViewTest.popupButton(editor, ViewIds.ZOrderIncrease).performClick();
        // Bringing back forward moves it to index 0, so earlier positions in this list are further
        // forward.
        assertEquals(Arrays.asList(back, front), editor.map.getNodeGroups());
    }

    @Test
    public void theShapeSubmenuClipsTheTopicsImage() {
        EditorDriver editor = new EditorDriver();
        MindNode topic = editor.select(editor.node("Style"));
        // The note "photo" gives the topic an image for the shape to clip.
        topic.setNote("photo");
        MapViewTest.popupButton(editor, ViewIds.shape_command).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, menu.getMenu().size());   // the free edition's three shapes
        // The third item, at index 2, is the ellipse.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        assertEquals(ShapeType.Ellipse, topic.getNoteType());
    }
}
