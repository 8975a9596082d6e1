/*
 * Builds small maps in a new editor through its commands, then checks the resulting tree, the
 * bounds after layout, undo and redo, each layout type, and links. The add helper runs an insert
 * command, which selects the new topic. It then sets the title inside a begin/end title edit and
 * returns the topic, so the selection stays on it for the next command. texts turns a map into
 * depth-prefixed titles, so whole maps compare as lists.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import android.graphics.RectF;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.TextFormat;

/** Editing a map through MindMapEditor's commands, its layout and its undo history. */
@RunWith(RobolectricTestRunner.class)
public class MapEditingTest {

    /**
     * Each entry is the depth followed by the raw text, such as "1Alpha", so the list captures
     * both structure and titles.
     */
    static List<String> texts(MindMapEditor editor) {
        List<String> result = new ArrayList<>();
        for (MindNode node : editor.getAllNodes())
            result.add(node.getDepth() + node.getRawText());
        return result;
    }

    /**
     * The editor records undo steps and follows style changes only while a view shows its map, so
     * a view that answers nothing is attached.
     */
    static void attachView(MindMapEditor editor) {
        // The proxy answers false to boolean methods and null to the rest. It satisfies the
        // editor's need for a view without drawing anything.
        editor.setCanvas((EditorView) Proxy.newProxyInstance(EditorView.class.getClassLoader(), new Class<?>[] { EditorView.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
    }

    static MindNode add(MindMapEditor editor, boolean child, String text) {
        if (child)
            editor.addChildNode();
        else
            editor.addSiblingBelow();
        // The insert command moved the selection to the new topic, so the topic is taken from the
        // selection.
        MindNode node = editor.getSelectedNode();
        // Setting the title between beginTitleEdit and endEdit makes the title change one edit in
        // the editor's history.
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
        // The selection is Gamma, the topic just added, so only Gamma is deleted.
        editor.deleteSelection();
        editor.selectNode(a);
        MindNode a1 = add(editor, true, "Alpha one");
        editor.selectNode(b);
        // Inserting a parent over Beta leaves the new parent selected, which is taken as group.
        editor.insertParentOfSelected();
        MindNode group = editor.getSelectedNode();
        // Alpha one leaves Alpha and becomes group's first child, ahead of Beta.
        editor.moveNodeToIndex(a1, group, 0);
        editor.updateLayout();

        assertEquals(Arrays.asList(a, group), root.getChildren());
        assertEquals(Arrays.asList(a1, b), group.getChildren());
        // The five topics are Plan, Alpha, group, Alpha one and Beta.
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
        // The view is attached only after the map is built, so the building steps are not in the
        // history, and two undos return exactly to built.
        attachView(editor);
        List<String> built = texts(editor);
        editor.deleteSelection();
        editor.selectNode(a);
        // The style switch changes the map's style label, which undo and redo must restore along
        // with the tree.
        editor.switchDocument(StyleManager.getInstance().findStyle("system.gray-scale", false));
        List<String> edited = texts(editor);

        // The first undo reverts the style switch and the second reverts the deletion of Beta.
        editor.undo();
        editor.undo();
        assertEquals(built, texts(editor));
        assertEquals("system.soft-palette", editor.getDocument().getLabel());
        editor.redo();
        editor.redo();
        assertEquals(edited, texts(editor));
        assertEquals("system.gray-scale", editor.getDocument().getLabel());
    }

    @Test
    public void eachLayoutTypePlacesTheBranchesItsOwnWay() {
        // Each type gets its own new map: a root with four branches, plus a leaf under the last
        // branch.
        for (MindNode.LayoutType type : MindNode.LayoutType.values()) {
            MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
            editor.newDocument("plan", true, "Plan");
            MindNode root = editor.getSelectedNode();
            for (int i = 0; i < 4; i++) {
                editor.selectNode(root);
                add(editor, true, "Branch " + i);
            }
            MindNode leaf = add(editor, true, "Leaf");
            editor.selectNode(root);
            editor.applyArrangement(new ArrangementStyle(type));
            MindNode moved = root.getChild(0);
            // The first branch is placed at 100, 100, so it shows whether the layout repositions
            // topics or leaves them where they are.
            moved.setPosition(100, 100);
            editor.updateLayout();
            if (!type.isPositioned()) {
                // Free form (and a root that leaves it to a parent it lacks): topics stay put.
                assertEquals(type.name(), 100, moved.getPosition().x, 0);
                continue;
            }
            Set<String> sides = new HashSet<>();
            for (MindNode x : editor.getAllNodes()) {
                if (x.getParent() == root) {
                    // Each offset is classed with a tolerance of one unit. For example, dx 40 and
                    // dy -30 give "rightabove", while a dx of 0.5 adds no horizontal word.
                    float dx = x.getPosition().x - root.getPosition().x, dy = x.getPosition().y - root.getPosition().y;
                    sides.add((dx > 1 ? "right" : dx < -1 ? "left" : "") + (dy > 1 ? "below" : dy < -1 ? "above" : ""));
                }
                // No two distinct topics may have intersecting bounds under any positioned type.
                for (MindNode y : editor.getAllNodes())
                    assertFalse(type.name(), x != y && RectF.intersects(x.getBounds(), y.getBounds()));
            }
            // A vertical branch's children hang from its far edge, not from its centre.
            if (type == MindNode.LayoutType.Vertical)
                assertNotEquals(leaf.getParent().getPosition().y, leaf.getConnectors().getHandles().startAnchor.y, 1);
            String around = "[leftabove, leftbelow, rightabove, rightbelow]";
            // The sides are sorted into a TreeSet before comparison, so only which quadrants occur
            // matters. List, for example, puts every branch to the right of and below the root.
            String expected = type == MindNode.LayoutType.HorizontalLinear ? "[rightabove, rightbelow]"
                    : type == MindNode.LayoutType.TopDown ? "[leftbelow, rightbelow]"
                    : type == MindNode.LayoutType.List ? "[rightbelow]"
                    : type == MindNode.LayoutType.Matrix ? "[leftbelow]" : around;
            assertEquals(type.name(), expected, new TreeSet<>(sides).toString());
        }
    }

    @Test
    public void linksFollowTheirTargetAndTheFreeEditionMakesNoCrossLinks() {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("plan", true, "Plan");
        MindNode root = editor.getSelectedNode();
        MindNode node = add(editor, true, "Alpha");
        // A backslash path ending in .SMMX becomes a map link written with forward slashes and a
        // leading slash, while "notes.pdf" becomes a document link.
        node.setLinkFromFile("maps\\Plan.SMMX", "key");
        assertEquals(MapSource.SourceType.CloudMap, node.getLink().getSourceType());
        assertEquals("/maps/Plan.SMMX", node.getLink().getText());
        node.setLinkFromFile("notes.pdf", "key");
        assertEquals(MapSource.SourceType.CloudDocument, node.getLink().getSourceType());
        // An empty URL clears the link altogether, leaving getLink() null.
        node.setLinkUrl("");
        assertNull(node.getLink());

        assertTrue(MainApplication.isFreeEdition());
        // In the free edition createLink returns null and leaves the map's link list empty.
        assertNull(editor.createLink(root, node));
        assertTrue(editor.getNodeLinks().isEmpty());
    }
}
