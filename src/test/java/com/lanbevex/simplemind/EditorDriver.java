/*
 * Test helper that starts the free edition's editor activity under Robolectric and keeps its view
 * and map editor. It acts on them as a user would: finding topics by text, selecting, sending menu
 * commands, clicking dialog buttons, tapping and dragging at map points. Selection, commands,
 * clicks, taps and drags each end by running the main looper, so posted work is done before a test
 * checks anything.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import com.lanbevex.simplemindfree.SimpleMindFreeEditorActivity;

/** Starts the editor screen on the welcome map and works it as a user does: menu commands, touches, dialogs. */
class EditorDriver {
    /**
     * These refer to the instance built in the constructor; after a recreate through the
     * controller they still point to that first instance.
     */
    final ActivityController<SimpleMindFreeEditorActivity> controller;
    final MindMapEditorActivity activity;
    final MindMapEditorView view;
    final MindMapEditor map;

    EditorDriver() {
        Context context = RuntimeEnvironment.getApplication();
        // The test's own call puts the app past the installer check: the store the check expects
        // is recorded as the installer (DocumentManager holds its name).
        context.getPackageManager().setInstallerPackageName(context.getPackageName(),
                DocumentManager.getInstance().lastProviderName);
        controller = Robolectric.buildActivity(SimpleMindFreeEditorActivity.class).setup().visible();
        activity = controller.get();
        idle(0);
        view = activity.getMindMapView();
        map = view.getMapEditor();
    }

    MindNode root() {
        return map.getRootNodes().get(0);
    }

    /**
     * Returns the first topic, in getAllNodes order, whose raw text equals the argument. When none
     * does, the test fails with that text as the message.
     */
    MindNode node(String text) {
        for (MindNode node : map.getAllNodes())
            if (node.getRawText().equals(text))
                return node;
        throw new AssertionError(text);
    }

    MindNode select(MindNode node) {
        map.setSelectedItem(node);
        idle(0);
        return node;
    }

    void command(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle(0);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then; 0 runs only
        // what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The dialog of the fragment shown last. */
    <T extends DialogFragment> T dialog(Class<T> type) {
        // Takes entry 0 of the live fragments and casts it; a fragment of another type fails with
        // ClassCastException.
        Fragment shown = activity.getLiveFragments().get(0);
        return type.cast(shown);
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(0);
    }

    PointF onScreen(PointF world) {
        return view.toViewCoords(world.x, world.y);
    }

    void touch(int action, PointF point, long downTime) {
        // Every event of one gesture shares the press's down time, while its event time is now;
        // the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(PointF world) {
        PointF point = onScreen(world);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, point, down);
        touch(MotionEvent.ACTION_UP, point, down);
        idle(50);
    }

    /** Presses at a point of the map, moves by (dx, dy) in steps, and lets go. */
    void drag(PointF world, float dx, float dy) {
        PointF from = onScreen(world);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // Five moves 20 ms apart. With dx 100 they reach 20, 40, 60, 80 and 100 pixels from the
        // start, and the release lands at the full offset.
        for (int i = 1; i <= 5; i++) {
            idle(20);
            touch(MotionEvent.ACTION_MOVE, new PointF(from.x + dx * i / 5, from.y + dy * i / 5), down);
        }
        touch(MotionEvent.ACTION_UP, new PointF(from.x + dx, from.y + dy), down);
        idle(500);
    }

    PointF handle(int index) {
        return view.getToolState().getHandlePosition(index);
    }
}
