/*
 * Tests copying topics and pasting clipboard text, tab-indented outlines and OPML. The first tests
 * work bare maps through editor calls; the later ones work the welcome map through menu commands.
 * Node counts after a paste include the root and every topic made earlier in the same test.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.TextFormat;
import unnamed.ViewIds;

/** Copy and paste through the editor and the system clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    /**
     * Gives a fresh map whose only topic, Root, is selected.
     */
    static MindMapEditor newMap() {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("map", true, "Root");
        return editor;
    }

    /**
     * Replaces the system clipboard's primary clip with plain text for the paste calls to read.
     */
    static void putText(String text) {
        ClipboardManager clipboard = (ClipboardManager) MainApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @Test
    public void copiedTopicsPasteUnderTheSelectedTopic() {
        MindMapEditor editor = newMap();
        MindNode root = editor.getSelectedNode();
        editor.addChildNode();
        MindNode a = editor.getSelectedNode();
        a.setText("Alpha", TextFormat.PlainText);
        editor.addChildNode();
        editor.getSelectedNode().setText("Alpha one", TextFormat.PlainText);
        editor.selectNode(a);
        // Copying Alpha takes its subtopic along, as the copy's first child shows.
        assertTrue(editor.copySelectionText());
        assertTrue(editor.pasteFromClipboardAllowed());

        editor.addSiblingBelow();
        MindNode target = editor.getSelectedNode();
        editor.pasteFromClipboard();
        MindNode copy = editor.getSelectedNode();
        assertSame(target, copy.getParent());
        assertEquals("Alpha", copy.getRawText());
        assertEquals("Alpha one", copy.getChild(0).getRawText());
        // Six topics: Root, Alpha, Alpha one, the empty target, and the copies of Alpha and Alpha
        // one. A single root shows nothing landed outside the tree.
        assertEquals(6, editor.getNodeCount());
        assertEquals(1, editor.getRootNodes().size());
    }

    @Test
    public void pastedTextAndOpmlBecomeTopics() {
        MindMapEditor editor = newMap();
        MindNode root = editor.getSelectedNode();
        // The tab makes Detail a subtopic of Idea, which lands under the selected root.
        putText("Idea\n\tDetail\n");
        editor.pasteText();
        MindNode idea = root.getChild(0);
        assertEquals("Idea", idea.getRawText());
        assertEquals("Detail", idea.getChild(0).getRawText());

        putText("Plain idea");
        editor.pasteFromClipboard();
        assertEquals("Plain idea", editor.getSelectedNode().getRawText());
        // A single line pasted through pasteFromClipboard becomes a second root topic here, not a
        // child.
        assertEquals(2, editor.getRootNodes().size());

        putText("<opml version=\"2.0\"><head><title>T</title></head><body>"
                + "<outline text=\"Outer\"><outline text=\"Inner\"/></outline></body></opml>");
        editor.pasteFromClipboard();
        MindNode outer = editor.getSelectedNode();
        assertEquals("Outer", outer.getRawText());
        assertEquals("Inner", outer.getChild(0).getRawText());
        // Root, Idea, Detail, Plain idea, Outer and Inner make six.
        assertEquals(6, editor.getNodeCount());
    }

    @Test
    public void pastedWindowsTextWithABlankLineMakesNoEmptyTopic() {
        MindMapEditor editor = newMap();
        MindNode root = editor.getSelectedNode();
        // CRLF endings and an empty line still leave Detail as the child of Idea, the root's first
        // child.
        putText("Idea\r\n\r\n\tDetail\r\n");
        editor.pasteText();
        assertEquals("Detail", root.getChild(0).getChild(0).getRawText());
    }

    @Test
    public void copyTextThenPasteTextGivesTheTopicsText() {
        EditorDriver editor = new EditorDriver(); // past the installer check through the test's own call
        editor.select(editor.node("Local"));
        editor.command(ViewIds.menuCopyText);
        MindNode target = editor.select(editor.node("Clouds"));
        editor.command(ViewIds.menuPasteText);
        // The pasted text arrives as the last child of Clouds.
        assertEquals("Local", target.getChild(target.getChildCount() - 1).getRawText());
    }

    @Test
    public void opmlPastedOntoASelectedTopicGoesUnderIt() {
        EditorDriver editor = new EditorDriver(); // past the installer check through the test's own call
        int roots = editor.map.getRootNodes().size();
        MindNode target = editor.select(editor.node("Clouds"));
        putText("<opml version=\"2.0\"><head><title>T</title></head><body><outline text=\"Outer\"/></body></opml>");
        editor.command(ViewIds.menuPaste);
        assertSame(target, editor.node("Outer").getParent());
        // OPML pasted through the menu onto a selected topic becomes its child and adds no root
        // topic.
        assertEquals(roots, editor.map.getRootNodes().size());
    }
}
