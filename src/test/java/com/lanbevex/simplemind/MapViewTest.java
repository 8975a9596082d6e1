/*
 * Drives the editor screen with touches through EditorDriver, which gives named topics of the
 * welcome map, handle positions, taps, drags and the map, view and activity under test. Each test
 * starts from a fresh driver and checks one result of a gesture: a tap selects, a drag snaps to
 * the grid and can be undone, a drop makes a topic another's child, and the handles wrap text, add
 * a child or rotate a branch. Further tests cover a double tap that opens the text editor, popup
 * buttons that reach editor commands, and a two-finger spread that zooms in. popupButton is also
 * used by PopupCommandsTest.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ViewIds;

/** The map view's jobs through touches on the editor screen: select, move, drop, handles, double tap, popups, zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    @Test
    public void aTapSelectsATopic() {
        EditorDriver editor = new EditorDriver();
        MindNode style = editor.node("Style");
        editor.tap(style.getAnchor());
        assertSame(style, editor.map.getSelectedNode());
    }

    @Test
    public void aDragMovesATopicOntoTheGridWhenSnappingIsOn() {
        EditorDriver editor = new EditorDriver();
        // Snapping is switched on in the shared engine, and the grid size is read from the same
        // engine.
        SnapController.getEngine().setSnapToGrid(true);
        MindNode root = editor.root();
        // The drag starts a few pixels off the anchor and moves by an uneven amount. The checks
        // that follow accept only multiples of the grid size, within 0.01.
        editor.drag(new PointF(root.getAnchor().x + 3, root.getAnchor().y + 2), 47, 33);
        int grid = SnapController.getEngine().getGridSize();
        assertEquals(0, root.getAnchor().x % grid, 0.01);
        assertEquals(0, root.getAnchor().y % grid, 0.01);
        // The move must be recorded as an undoable step.
        assertTrue(editor.map.canUndo());
    }

    @Test
    public void aTopicDroppedOnAnotherBecomesItsChild() {
        EditorDriver editor = new EditorDriver();
        MindNode style = editor.node("Style"), layout = editor.node("Layout");
        // Dragging by the difference between the two anchors puts Style's anchor exactly on
        // Layout's.
        editor.drag(style.getAnchor(), layout.getAnchor().x - style.getAnchor().x, layout.getAnchor().y - style.getAnchor().y);
        assertSame(layout, style.getParent());
    }

    @Test
    public void theHandlesAddAChildAndNarrowTheText() {
        EditorDriver editor = new EditorDriver();
        // A long text is used so that narrowing the topic forces it onto several lines.
        MindNode topic = editor.select(editor.node("Select a style sheet for the entire mind map"));
        editor.view.focusItem(topic);
        // Dragging handle 1 left by 40 narrows the topic. The wrap shows up as "\n" breaks in the
        // raw text.
        editor.drag(editor.handle(1), -40, 0);
        assertTrue(topic.getRawText().split("\n").length > 1);
        // Handle 0 adds a child and opens NodeTextEditorDialog for it.
        editor.tap(editor.handle(0));
        assertEquals(1, topic.getChildCount());
        assertTrue(editor.activity.getLiveFragments().get(0) instanceof NodeTextEditorDialog);
    }

    @Test
    public void theRotateHandleTurnsTheBranchAsFarAsTheHandleTurns() {
        EditorDriver editor = new EditorDriver();
        MindNode root = editor.select(editor.root()), child = root.getChild(0);
        editor.view.focusItem(root);
        // from is the child's offset from the root anchor, measured before the turn.
        PointF c = root.getAnchor(), from = new PointF(child.getPosition().x - c.x, child.getPosition().y - c.y), handle = editor.handle(10);
        // The handle starts below the topic; dragged to its right it makes a quarter turn.
        editor.drag(handle, handle.y - c.y, c.y - handle.y);
        // The positions are checked within half a pixel.
        assertEquals(c.x + from.y, child.getPosition().x, 0.5);
        assertEquals(c.y - from.x, child.getPosition().y, 0.5);
    }

    @Test
    public void aDoubleTapOnTheSelectedTopicEditsItsText() {
        EditorDriver editor = new EditorDriver();
        MindNode style = editor.select(editor.node("Style"));
        // The two taps come 100 ms apart on a topic that is already selected, and count as a
        // double tap.
        editor.tap(style.getAnchor());
        EditorDriver.idle(100);
        editor.tap(style.getAnchor());
        NodeTextEditorDialog dialog = editor.dialog(NodeTextEditorDialog.class);
        // The dialog's m4 field must hold the topic's current text.
        assertEquals("Style", ((android.widget.EditText) dialog.getDialog().findViewById(ViewIds.m4)).getText().toString());
    }

    @Test
    public void thePopupsOfTopicsImagesGroupsAndRelationsReachTheEditor() {
        EditorDriver editor = new EditorDriver();
        MindNode style = editor.select(editor.node("Style"));
        // The T3 button must start LiteIconPickerActivity.
        popupButton(editor, ViewIds.T3).performClick();
        assertEquals(LiteIconPickerActivity.class.getName(), shadowOf(editor.activity).getNextStartedActivity().getComponent().getClassName());

        ImageElement image = editor.select(style).addLink("photo.png", "photo");
        // The topic is deselected so that the image alone is the selection whose popup opens.
        editor.select(null);
        editor.map.setSelectedItem(image);
        boolean fullSize = image.isFullSize();
        // The button must flip the full-size flag, whichever way it started.
        popupButton(editor, ViewIds.toggle_full_size).performClick();
        assertNotEquals(fullSize, image.isFullSize());

        NodeGroupItem group = editor.map.createGroup(new ArrayList<>(Arrays.asList(style, editor.node("Layout"))));
        editor.map.setSelectedItem(group);
        // Deleting removes the only group, leaving the list empty.
        popupButton(editor, ViewIds.GroupDelete).performClick();
        assertTrue(editor.map.getNodeGroups().isEmpty());

        editor.map.setSelectedItem(style.getConnectors());
        // For a topic's connectors, only the presence of the W4 button is checked.
        assertNotNull(popupButton(editor, ViewIds.W4));
    }

    /** Opens the selection's popup through its handle and finds the button of a command. */
    static View popupButton(EditorDriver editor, int command) {
        EditorDriver.idle(0);
        // Handle 2 opens the popup of the current selection.
        editor.tap(editor.handle(2));
        // The popup is found as the latest popup window the application showed. The assertion
        // fails if the tap opened none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // findViewById returns null when the popup lacks the command, which is how the W4 check
        // tells presence from absence.
        return popup.getContentView().findViewById(command);
    }

    @Test
    public void pinchingOutZoomsIn() {
        EditorDriver editor = new EditorDriver();
        // The zoom is read straight from the view's userScaleFactor field, before and after the
        // gesture.
        float scale = editor.view.userScaleFactor;
        // Two pointers with ids 0 and 1.
        MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        fingers[1].id = 1;
        long down = SystemClock.uptimeMillis();
        float x = editor.view.getWidth() / 2f, y = editor.view.getHeight() / 2f;
        for (int step = 0; step <= 5; step++) {
            MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            // The fingers start 80 apart around the view centre and move 25 further out each, per
            // step. They are 330 apart at step 5, about 4 times the start, while the test asks for
            // more than 1.5 times the scale.
            at[0].x = x - 40 - 25 * step; at[0].y = y;
            at[1].x = x + 40 + 25 * step; at[1].y = y;
            if (step == 0)
                editor.view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            editor.view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            // Idling 20 ms between steps lets each event carry a later event time.
            EditorDriver.idle(20);
        }
        assertTrue(editor.view.userScaleFactor > scale * 1.5f);
    }
}
