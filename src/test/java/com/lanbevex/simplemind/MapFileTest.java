package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.TextFormat;

/** The map file (.smmx): written by MindMapXmlWriter, read back by MindMapXmlReader. */
@RunWith(RobolectricTestRunner.class)
public class MapFileTest {

    static MindMapEditor read(byte[] bytes) {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.openFromBytes(bytes, "map", MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Extract);
        return editor;
    }

    static String withoutPositions(byte[] file) {
        return new String(file, StandardCharsets.UTF_8).replaceAll(" x=\"[^\"]*\" y=\"[^\"]*\"", "");
    }

    @Test
    public void everythingComesBackFromTheMapFile() throws Exception {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("map", true, "Root");
        MindNode root = editor.getSelectedNode();
        MindNode[] n = new MindNode[6];
        for (int i = 0; i < n.length; i++) {
            editor.selectNode(root);
            editor.addChildNode();
            n[i] = editor.getSelectedNode();
            n[i].setText("Topic " + i, TextFormat.PlainText);
        }
        n[0].setRichText("A note", TextFormat.PlainText);
        n[0].setLinkUrl("https://example.com/a");
        n[1].setLinkLabel("other.smmx", "");
        n[2].setLinkWithTitle("maps/cloud.smmx", "key", "");
        n[3].setLinkFromFile("docs/file.pdf", "key");
        n[4].setLinkSubject("Ann", "+123");
        n[5].setLinkTarget("Bob", "bob@example.com");
        n[1].setCheckboxVisible(true);
        n[1].setChecked(MindNode.CheckState.Checked);
        n[2].setDate(new Date(1700000000000L));
        n[3].setIcon("star");
        editor.selectNode(n[4]);
        editor.setNodeColor(0xff336699);
        editor.setSelectedItem(n[5].getConnectors());
        editor.setLineWidth(3f);
        editor.newLink(n[0], n[1]);
        editor.createGroup(new ArrayList<>(Arrays.asList(n[2], n[3])));
        StyleFile style = new StyleFile(StyleManager.getInstance().findStyle("system.soft-palette", false));
        style.registerStyle("Mine.smmstyle");
        editor.switchDocument(style);
        editor.setTitle("Plans & <ideas>");
        editor.updateLayout();
        byte[] bytes = editor.exportBytes(MindMapEditor.FileType.SimpleMindX);

        // Read where the style is not installed: it comes from the stylesheet in the file.
        style.deleteStyle();
        MindMapEditor back = read(bytes);
        assertTrue(back.getDocument() instanceof StyleFile);
        assertEquals("Mine", back.getDocument().getLabel());
        assertEquals("Plans & <ideas>", back.getTitleText());
        MindNode[] m = back.getRootNodes().get(0).getChildren().toArray(new MindNode[0]);
        assertEquals("Topic 0", m[0].getRawText());
        assertEquals("A note", m[0].getRichText());
        MapSource.SourceType[] kinds = { MapSource.SourceType.UrlLink, MapSource.SourceType.LocalMap, MapSource.SourceType.CloudMap,
                MapSource.SourceType.CloudDocument, MapSource.SourceType.PhoneContact, MapSource.SourceType.EmailContact };
        for (int i = 0; i < kinds.length; i++)
            assertEquals(kinds[i], m[i].getLink().getSourceType());
        assertEquals("bob@example.com", m[5].getLink().getContactAddress());
        assertEquals(MindNode.CheckState.Checked, m[1].getCheckState());
        assertEquals(n[2].getDateText(), m[2].getDateText());
        assertEquals("star", m[3].getIconName());
        assertEquals(0xff336699, m[4].getFillColor());
        assertEquals(3f, m[5].getConnectors().getLayer().getStrokeWidth(), 0f);
        assertTrue(back.getNodeLinks().get(0).hasNode(m[0]) && back.getNodeLinks().get(0).hasNode(m[1]));
        assertEquals(Arrays.asList(m[2], m[3]), back.getNodeGroups().get(0).getChildren());
        // Written again, the file is the same (positions aside: reading lays the map out anew).
        assertEquals(withoutPositions(bytes), withoutPositions(back.exportBytes(MindMapEditor.FileType.SimpleMindX)));
    }

    @Test
    public void anUnreadableFileLeavesNoMap() {
        byte[] broken = "<simplemind-mindmaps><mindmap><topics><topic id=".getBytes(StandardCharsets.UTF_8);
        MindMapEditor editor = read(broken);
        assertFalse(editor.getHasDocument());
        assertEquals(0, editor.getNodeCount());
        // Nor does the document store keep an entry for it.
        assertNull(DocumentStore.getInstance().importBytes(broken, null));
        assertEquals(0, DocumentStore.getInstance().getDocumentCount());
    }
}
