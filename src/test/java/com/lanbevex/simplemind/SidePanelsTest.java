/*
 * Drives the editor on a landscape tablet screen through EditorDriver and checks the side panels
 * against the map. The style controls edit the selection and undo restores it. The outliner
 * selects topics by tap and moves them by drag. The note field stores formatted text. Slides are
 * added, presented, reordered, deleted and saved. An icon picked in another activity lands on the
 * selected topic. The @Before method builds a fresh editor for each test. Most UI steps are
 * followed by idling the main looper, so that posted updates run before the asserts. Drags are
 * synthesised as down, a wait past the long-press timeout, move, then up.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.lanbevex.simplemindfree.SimpleMindFreeEditorActivity;

import unnamed.*;

/** The editor's side panels on a tablet (the editor makes them where the screen is large). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SidePanelsTest {
    /**
     * These fields are rebuilt before each test, so no state carries over between test methods.
     */
    EditorDriver editor;
    MindMapEditorActivity activity;
    MindMapEditor map;

    @Before
    public void openTheWelcomeMap() {
        editor = new EditorDriver(); // past the installer check through the test's own call
        activity = editor.activity;
        map = editor.map;
    }

    MindNode topic(int index) {
        // The index is read live from the root's children. After a move, the same index can name a
        // different topic.
        return editor.root().getChild(index);
    }

    void select(DesignElement item) {
        // Selection changes post panel updates to the main looper. Idling runs them, so the
        // inspector shows the controls for the new item before the test clicks anything.
        map.setSelectedItem(item);
        ShadowLooper.idleMainLooper();
    }

    /** A click on the control changes what the panel or map shows; undo brings the old value back. */
    void editAndUndo(View control, Supplier<Object> shown, Object after) {
        // The value is read before the click, so that after undo it can be compared with the value
        // the click replaced.
        Object before = shown.get();
        control.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(after, shown.get());
        // The edit must have entered the undo history, not only changed what the panel shows.
        assertTrue(map.canUndo());
        map.undo();
        ShadowLooper.idleMainLooper();
        assertEquals(before, shown.get());
    }

    static View swatch(LinearLayout row, int color) {
        // Each swatch row has one leading child before the colours, so a colour's index in
        // SWATCH_COLORS plus one gives its child. For example, index 3 gives child 4. A colour
        // missing from the list gives indexOf -1, and so child 0.
        return row.getChildAt(1 + Arrays.stream(OptionsPanel.SWATCH_COLORS).boxed().toList().indexOf(color));
    }

    @Test
    public void eachStylePanelEditsTheSelectionUndoably() {
        // Opens the style inspector so that its panel slots exist before anything is selected.
        editor.command(ViewIds.menuStyleInspector);
        EditToolbar inspector = (EditToolbar) activity.styleInspector;
        select(topic(1));
        // The casts fix which panel class each inspector slot holds for a selected topic. A slot
        // holding another class fails here with a ClassCastException.
        FontStylePanel font = (FontStylePanel) inspector.shapeControl;
        // After the click the box must read unchecked; undo must bring back whatever it showed
        // before.
        editAndUndo(font.boldCheck, font.boldCheck::isChecked, false);
        editAndUndo(font.sizeStepper.getIncreaseButton(), () -> font.sizeStepper.getValueView().getText().toString(), "17 Pt");
        View alignLeft = font.alignGroup.getChildAt(0);
        // Finds the left-alignment button by the resource its top drawable was created from, not
        // by its position. If no button matches, child 0 is used.
        for (int i = 0; i < font.alignGroup.getChildCount(); i++)
            if (shadowOf(((RadioButton) font.alignGroup.getChildAt(i)).getCompoundDrawables()[1]).getCreatedFromResId() == AlignmentIds.ALIGN_LEFT)
                alignLeft = font.alignGroup.getChildAt(i);
        editAndUndo(alignLeft, () -> map.getSelectedNode().getLineWidth(), 2); // 2 is left, as the map file and the renderer read it
        NodeTextOptionsPanel border = (NodeTextOptionsPanel) inspector.styleControl;
        // The border stepper moves in half steps, so one increase is expected to show 2.5.
        editAndUndo(border.sizeControls.getIncreaseButton(), () -> border.sizeControls.getValueView().getText().toString(), "2.5");
        ImageOptionsPanel colors = (ImageOptionsPanel) inspector.imageControl;
        editAndUndo(swatch(colors.fillColors, MaterialColors.RED_500), () -> map.getSelectedNode().getFillColor(), MaterialColors.RED_500);
        SizeOptionsPanel size = (SizeOptionsPanel) inspector.sizeControl;
        // The width is checked as the stepper's text, not on the node, so the expected value is
        // the label "10".
        editAndUndo(size.widthControls.getIncreaseButton(), () -> size.widthControls.getValueView().getText().toString(), "10");
        topic(1).setNote("photo.png"); // a topic image, as the map file reader sets it
        select(topic(1));
        LinkOptionsPanel clip = (LinkOptionsPanel) inspector.linkControl;
        // The third shape button must set the node's note type to the panel's third entry in
        // shapes.
        editAndUndo(clip.shapeGroup.getChildAt(2), () -> map.getSelectedNode().getNoteType(), clip.shapes[2]);

        // Selecting a text item added to the topic brings up the callout radio group in the text
        // slot.
        TextItem label = topic(1).addTextItem();
        select(label);
        RadioGroupSection callout = (RadioGroupSection) inspector.textControl;
        // The checked index is read from the panel itself, so undo must also refresh the panel,
        // not only the item.
        editAndUndo(callout.radioGroup.getChildAt(2), callout::getCheckedIndex, 2);

        // Grouping topics 2 and 3 and selecting the new group shows the group panel in its slot.
        select(map.createGroup(new java.util.ArrayList<>(Arrays.asList(topic(2), topic(3)))));
        ChildCountRow inset = (ChildCountRow) inspector.groupControl;
        editAndUndo(inset.controls.getIncreaseButton(), () -> inset.controls.getValueView().getText().toString(), "5");

        // Selecting a topic's connectors shows the line panel in the parent slot.
        select(topic(1).getConnectors());
        FormatBarPanel line = (FormatBarPanel) inspector.parentControl;
        editAndUndo(line.sizeStepper.getIncreaseButton(), () -> line.sizeStepper.getValueView().getText().toString(), "4");

        // With nothing selected, the inspector shows the map-wide options, whose background colour
        // is read from the secondary stack.
        select(null);
        ChildOptionsPanel mapOptions = (ChildOptionsPanel) inspector.childControl;
        editAndUndo(swatch(mapOptions.backgroundColors, MaterialColors.BLUE_500), () -> map.getSecondaryStack().getBackgroundColor(), MaterialColors.BLUE_500);
    }

    @Test
    public void aLineRoutingPickedInThePanelStandsAndIsSaved() throws Exception {
        editor.command(ViewIds.menuStyleInspector);
        // The layer is taken before the click, so the assertion checks that this same LineStyle
        // object was changed in place, not replaced.
        LineStyle layer = topic(1).getConnectors().getLayer();
        select(topic(1).getConnectors());
        ((FormatBarPanel) ((EditToolbar) activity.styleInspector).parentControl).alignGroup.getChildAt(2).performClick();
        assertEquals(2, layer.getPathType());
        // A fresh DOM element receives the written attributes. The routing must be saved under
        // path-style, with the name that lineRoutingName gives for 2.
        org.w3c.dom.Element saved = MindMapXmlWriter.createDocument().createElement("style"); // as the map file writer does
        MindMapXmlWriter.writeLineStyleAttributes(layer, saved);
        assertEquals(StyleXmlHelper.lineRoutingName(2), saved.getAttribute("path-style"));
    }

    void touch(View view, int action, View row, long downTime) {
        // x sits 10 px into the row and y at its vertical middle. Both are in the list's
        // coordinates, since getX and getY are relative to the parent. Every event of one gesture
        // shares downTime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, row.getX() + 10, row.getY() + row.getHeight() / 2f, 0);
        // The event goes to the list, not the row, so the list's own touch handling, which does
        // the drag sorting, sees it.
        view.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void theOutlinerSelectsTheTappedTopicAndADragMovesIt() {
        editor.command(ViewIds.menuOutliner);
        DragSortListView list = activity.findViewById(ViewIds.embeddedOutliner);
        // On a large screen the outliner is embedded, and its list adapter is the activity's
        // outlinerView.
        assertSame(activity.outlinerView, list.getAdapter());
        // An open topic with subtopics shows the down arrow.
        View rootRow = list.getChildAt(activity.outlinerView.indexOfItem(editor.root()));
        // The row's tag holds its RowHolder. The arrow is identified by the resource its drawable
        // was created from.
        assertEquals(AlignmentIds.arrowDown, shadowOf(((OutlineAdapter.RowHolder) rootRow.getTag()).expandButton.getDrawable()).getCreatedFromResId());
        MindNode second = topic(1);
        int row = activity.outlinerView.indexOfItem(second);
        // Both the position and the id passed are the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        assertSame(second, map.getSelectedNode());

        // Held past the long-press time, then dragged onto the first topic's row: it goes before it.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(row), down);
        // Advances the clock past the long-press timeout, so the list starts the drag before the
        // move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        int firstRow = activity.outlinerView.indexOfItem(topic(0));
        View target = list.getChildAt(firstRow);
        touch(list, MotionEvent.ACTION_MOVE, target, down);
        touch(list, MotionEvent.ACTION_UP, target, down);
        ShadowLooper.idleMainLooper();
        // The moved topic is now first under the same parent, and its outliner row is where the
        // first topic's row was.
        assertEquals(0, second.getIndex());
        assertSame(map.getRootNodes().get(0), second.getParent());
        assertEquals(firstRow, activity.outlinerView.indexOfItem(second));
        map.undo();
        // The node is looked up again by guid rather than through second, so the check holds
        // whichever node object undo leaves in the tree.
        assertEquals(1, map.getRootNodes().get(0).getChildren().indexOf(map.findNodeByGuid(second.getGuid())));

        // A topic dropped on another on the map moves in the outliner too.
        MindNode moved = topic(1), onto = topic(2);
        // Drags by the offset between the two anchors, so the drop lands exactly on the target's
        // anchor.
        editor.drag(moved.getAnchor(), onto.getAnchor().x - moved.getAnchor().x, onto.getAnchor().y - moved.getAnchor().y);
        java.util.ArrayList<MindNode> rows = new java.util.ArrayList<>();
        // collectTree fills rows in tree order, and the outliner's row index must follow that same
        // order after the map edit.
        editor.root().collectTree(rows);
        assertEquals(rows.indexOf(moved), activity.outlinerView.indexOfItem(moved));
    }

    @Test
    public void theNotePanelEditsTheSelectedTopicsNoteWithItsFormattingActions() {
        editor.command(ViewIds.menuNotes);
        select(topic(1));
        EditTextEx field = activity.findViewById(ViewIds.noteEditText);
        assertTrue(field.isEnabled());
        field.setText("Call Anna today");
        // Selects characters 5 to 9, which is the second word of the text just set.
        field.setSelection(5, 9);
        ActionMode.Callback actions = field.getCustomSelectionActionModeCallback();
        // The callback's menu exists only once the action mode has started, so the mode is started
        // before its item is clicked.
        ActionMode mode = field.startActionMode(actions, ActionMode.TYPE_FLOATING);
        assertTrue(actions.onActionItemClicked(mode, mode.getMenu().findItem(1))); // bold
        // Selecting away and back makes the panel store the note and then reload it from the
        // topic. The spans checked below therefore come from the stored text, not from the live
        // edit.
        select(topic(2));
        select(topic(1));
        // Saved as rich text; shown again with "Anna" bold.
        assertEquals(TextFormat.RichText1, topic(1).getContentFormat());
        assertEquals("Call Anna today", field.getText().toString());
        // Only bold StyleSpans are counted. Any other spans on the text are ignored.
        StyleSpan[] bold = Arrays.stream(field.getText().getSpans(0, field.length(), StyleSpan.class))
                .filter(span -> span.getStyle() == Typeface.BOLD).toArray(StyleSpan[]::new);
        assertEquals(1, bold.length);
        assertEquals(5, field.getText().getSpanStart(bold[0]));
        assertEquals(9, field.getText().getSpanEnd(bold[0]));
        map.undo();
        // Undo empties the stored note. The topic is looked up again by guid, as above.
        assertEquals("", map.findNodeByGuid(topic(1).getGuid()).getRichText());
    }

    /**
     * This edition's editor is single-pane and makes no slides panel; this joins one as setupPanels
     * does on a multi-pane screen, shows it and adds a slide of the second topic.
     */
    SlideListPanel slidesPanelWithASlide() {
        activity.slidesEditor = new SlideListPanel(activity, activity.getMindMapView(), activity.slidesPanel);
        // The listener connects the panel's buttons to the activity's slide handling.
        activity.slidesEditor.setActionListener(activity.getSlidesListener());
        editor.command(ViewIds.menuSlidesEditor);
        select(topic(1));
        assertTrue(activity.slidesEditor.pasteButton.isEnabled());
        activity.slidesEditor.pasteButton.performClick(); // a slide of the selected topics
        return activity.slidesEditor;
    }

    @Test
    public void aSlideIsAddedPresentedAndSavedWithTheMap() {
        SlideListPanel slides = slidesPanelWithASlide();
        MindMapEditorView view = activity.getMindMapView();
        // The slides live in the view's command history, and one paste makes exactly one slide.
        assertEquals(1, view.getCommandHistory().size());

        slides.presentButton.performClick();
        // Advances the looper 200 ms, so that work posted by the present button runs before the
        // mode is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MindMapEditorActivity.EditorMode.PresentationMode, activity.editorMode);
        // Presentation starts on the first slide.
        assertSame(view.getCommandHistory().getItems().get(0), view.getPresentedSlide());
        slides.stopPresentButton.performClick();
        assertEquals(MindMapEditorActivity.EditorMode.NormalEditing, activity.editorMode);

        // Saved with the map: the next editor reads the slide back.
        String guid = topic(1).getGuid();
        // autoSave writes the map together with its slides. Finishing this activity and starting a
        // new one makes the new editor read them back.
        DocumentManager.getInstance().autoSave();
        activity.finish();
        MindMapEditorActivity next = Robolectric.buildActivity(SimpleMindFreeEditorActivity.class).setup().get();
        ItemList saved = next.getMindMapView().getCommandHistory();
        assertEquals(1, saved.size());
        // A slide stores topic guids, so the one slide of topic(1) holds exactly that guid.
        assertEquals(Set.of(guid), saved.getItems().get(0).getSelectedIds());
    }

    @Test
    public void theTextSizeDialogSetsTheZoomOfTheSlidesShown() {
        SlideListPanel slides = slidesPanelWithASlide();
        slides.onMenuAction(R.id.cmdEditTextSize); // the More menu's item
        ShadowLooper.idleMainLooper();
        TextSizeDialog dialog = editor.dialog(TextSizeDialog.class);
        dialog.seekBar.setProgress(12); // 70 % and 12 steps of 5 %
        assertTrue(dialog.previewLabel.getText().toString().contains("130"));
        assertEquals(1.3f, new SlideShowOptions().getZoomFactor(), 0.001f); // kept in the preferences

        // Tapping the slide shows it with the saved zoom applied to the map view's scale.
        slides.listView.performItemClick(null, 0, 0);
        assertEquals(1.3f, activity.getMindMapView().userScaleFactor, 0.001f);
    }

    @Test
    public void anIconPickedInThePickerGoesOnTheSelectedTopic() {
        select(topic(1));
        editor.command(ViewIds.menuIconPicker);
        // The picker is started for a result. Its intent is used both to build the picker here and
        // to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        LiteIconPickerActivity picker = Robolectric.buildActivity(LiteIconPickerActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(ViewIds.iconGrid);
        // Tapping position 3 picks the fourth icon in StockIcons' order. The picker finishes with
        // that icon's name under imageHash.
        grid.performItemClick(null, 3, 3);
        assertTrue(picker.isFinishing());
        String icon = StockIcons.getInstance().getOrderedNames().get(3);
        assertEquals(icon, shadowOf(picker).getResultIntent().getStringExtra("imageHash"));

        // Delivers the picker's result to the editor, as the platform would once the picker
        // finishes. The editor then puts the icon on the selected topic.
        shadowOf(activity).receiveResult(request.intent, picker.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(icon, topic(1).getIconName());
        map.undo();
        // Undo brings back the empty icon name.
        assertEquals("", topic(1).getIconName());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void onAPhoneTheOutlinerIsADialogAndNotesOpenTheTextScreen() {
        // The phone-size qualifier overrides the class's tablet one, and there no embedded
        // outliner is made.
        assertNull(activity.outlinerView);
        editor.command(ViewIds.menuOutliner);
        // Here the outliner opens as a dialog, whose presenter drives the list.
        OutlineAdapter outline = editor.dialog(OutlinerOptionsDialog.class).presenter;
        int row = outline.indexOfItem(topic(2));
        outline.listView.performItemClick(null, row, row);
        assertSame(topic(2), map.getSelectedNode());

        editor.command(ViewIds.menuNotes);
        // On a phone, notes go to TextInputActivity instead of a side panel.
        assertEquals(TextInputActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slidesAreDuplicatedReorderedAndDeletedInThePanel() {
        SlideListPanel slides = slidesPanelWithASlide();
        ItemList list = activity.getMindMapView().getCommandHistory();
        int children = topic(1).getChildCount();
        slides.onMenuAction(R.id.cmdDuplicate); // the topic alone, then one more child on each slide
        // The count is one original, one topic-only copy, then one slide per child. With 3
        // children that makes 5 slides.
        assertEquals(2 + children, list.size());
        // Slide 1 holds the topic alone, and the last slide holds the topic with every one of its
        // children.
        assertEquals(1, list.getItems().get(1).getSelectedIds().size());
        assertEquals(1 + children, list.getItems().get(1 + children).getSelectedIds().size());

        // The first slide dragged onto the third row.
        SelectionTracker first = list.getItems().get(0);
        // Runs pending layout so the rows exist and have positions before they are touched.
        ShadowLooper.idleMainLooper();
        long down = SystemClock.uptimeMillis();
        touch(slides.listView, MotionEvent.ACTION_DOWN, slides.listView.getChildAt(0), down);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(slides.listView, MotionEvent.ACTION_MOVE, slides.listView.getChildAt(2), down);
        touch(slides.listView, MotionEvent.ACTION_UP, slides.listView.getChildAt(2), down);
        // The dragged slide ends at index 2 and stays selected there.
        assertSame(first, list.getItems().get(2));
        assertEquals(2, slides.getSelectedPosition());

        slides.deleteButton.performClick(); // the one before becomes selected
        assertFalse(list.getItems().contains(first));
        assertEquals(1, slides.getSelectedPosition());
    }

    @Test
    public void aSlideFileIsReadWithoutTopicsNoLongerInTheMapAndABrokenOneClearsTheList() {
        // A fresh ItemList on the same map, so the reader fills this list and nothing else.
        ItemList list = new ItemList(map);
        String guid = topic(1).getGuid();
        // Topic gone is not in the map, so it is dropped from both topics and collapsed. The
        // second slide has no topics and is skipped.
        SlideShowXmlStorage.readSlideShows(list, new ByteArrayInputStream(("<slide-shows><slide-show><slides>"
                + "<slide><topics><topic guid='" + guid + "'/><topic guid='gone'/></topics><collapsed><topic guid='gone'/></collapsed></slide>"
                + "<slide><topics/></slide></slides></slide-show></slide-shows>").getBytes()));
        assertEquals(1, list.size()); // a slide without topics is skipped
        assertEquals(Set.of(guid), list.getItems().get(0).getSelectedIds());
        assertTrue(list.getItems().get(0).getHiddenIds().isEmpty());

        // A document without the slide-show structure leaves the list empty, even though it held a
        // slide before the read.
        SlideShowXmlStorage.readSlideShows(list, new ByteArrayInputStream("<slides/>".getBytes()));
        assertTrue(list.isEmpty());
    }
}
