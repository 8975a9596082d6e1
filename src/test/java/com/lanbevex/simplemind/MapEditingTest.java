package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import android.graphics.RectF;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.TextFormat;

/** Editing a map through MindMapEditor's commands, its layout and its undo history. */
@RunWith(RobolectricTestRunner.class)
public class MapEditingTest {

    static List<String> texts(MindMapEditor editor) {
        List<String> result = new ArrayList<>();
        for (MindNode node : editor.getAllNodes())
            result.add(node.getDepth() + node.getRawText());
        return result;
    }

    /**
     * The map view (issue 9) is not in the build yet. The editor records undo steps and follows
     * style changes only while a view shows its map, so a view that answers nothing is attached.
     */
    static void attachView(MindMapEditor editor) {
        editor.setCanvas((EditorView) Proxy.newProxyInstance(EditorView.class.getClassLoader(), new Class<?>[] { EditorView.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
    }

    static MindNode add(MindMapEditor editor, boolean child, String text) {
        if (child)
            editor.addChildNode();
        else
            editor.addSiblingBelow();
        MindNode node = editor.getSelectedNode();
        UndoHistory.HistoryEntry edit = editor.beginTitleEdit();
        node.setText(text, TextFormat.PlainText);
        editor.endEdit(edit);
        return node;
    }

    @Test
    public void buildsAMapAndLaysItOutWithoutOverlaps() {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("plan", true, "Plan");
        MindNode root = editor.getSelectedNode();
        MindNode a = add(editor, true, "Alpha");
        MindNode b = add(editor, false, "Beta");
        add(editor, false, "Gamma");
        editor.deleteSelection();
        editor.selectNode(a);
        MindNode a1 = add(editor, true, "Alpha one");
        editor.selectNode(b);
        editor.insertParentOfSelected();
        MindNode group = editor.getSelectedNode();
        editor.moveNodeToIndex(a1, group, 0);
        editor.updateLayout();

        assertEquals(Arrays.asList(a, group), root.getChildren());
        assertEquals(Arrays.asList(a1, b), group.getChildren());
        assertEquals(5, editor.getNodeCount());
        // Every topic was created at its parent's place; the layout engine spread them out.
        for (MindNode x : editor.getAllNodes())
            for (MindNode y : editor.getAllNodes())
                if (x != y)
                    assertFalse(x.getRawText() + " overlaps " + y.getRawText(), RectF.intersects(x.getBounds(), y.getBounds()));
    }

    @Test
    public void undoAndRedoRestoreTheMap() {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("plan", true, "Plan");
        MindNode a = add(editor, true, "Alpha");
        add(editor, false, "Beta");
        attachView(editor);
        List<String> built = texts(editor);
        editor.deleteSelection();
        editor.selectNode(a);
        editor.switchDocument(StyleManager.getInstance().findStyle("system.gray-scale", false));
        List<String> edited = texts(editor);

        editor.undo();
        editor.undo();
        assertEquals(built, texts(editor));
        assertEquals("system.soft-palette", editor.getDocument().getLabel());
        editor.redo();
        editor.redo();
        assertEquals(edited, texts(editor));
        assertEquals("system.gray-scale", editor.getDocument().getLabel());
    }
}
