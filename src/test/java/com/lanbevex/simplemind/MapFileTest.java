/*
 * Checks that a map survives a trip through the .smmx format: it is built in an editor or given as
 * XML, exported with exportBytes as SimpleMindX, and opened again by read(). map() wraps meta and
 * topic XML in a minimal document, so each test writes only the part it checks. withoutPositions
 * lets two exports be compared as text even though reading lays the map out again. The tests cover
 * links, checkboxes, dates, icons, colours, cross-links, groups, a stylesheet, embedded images,
 * roll-up progress, the main topic and a broken file.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import unnamed.TextFormat;

/** The map file (.smmx): written by MindMapXmlWriter, read back by MindMapXmlReader. */
@RunWith(RobolectricTestRunner.class)
public class MapFileTest {

    /**
     * Opens the bytes as a SimpleMindX map named "map" in a fresh editor over the app image cache.
     * The editor is returned whether or not opening worked, so a test can check that it holds no
     * document.
     */
    static MindMapEditor read(byte[] bytes) {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.openFromBytes(bytes, "map", MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Extract);
        return editor;
    }

    static String withoutPositions(byte[] file) {
        // Removes each " x=\"...\" y=\"...\"" pair, but only where y follows x after a single
        // space. For example, <topic id="1" x="90" y="0"/> becomes <topic id="1"/>.
        return new String(file, StandardCharsets.UTF_8).replaceAll(" x=\"[^\"]*\" y=\"[^\"]*\"", "");
    }

    @Test
    public void everythingComesBackFromTheMapFile() throws Exception {
        MindMapEditor editor = new MindMapEditor(ImageCache.getAppCache());
        editor.newDocument("map", true, "Root");
        MindNode root = editor.getSelectedNode();
        // Six children, one for each link kind. Their order must match the kinds array that the
        // read-back loop indexes.
        MindNode[] n = new MindNode[6];
        for (int i = 0; i < n.length; i++) {
            // Re-selecting the root before each add keeps every new topic a child of the root.
            // addChildNode leaves the new topic selected, which the next line reads.
            editor.selectNode(root);
            editor.addChildNode();
            n[i] = editor.getSelectedNode();
            n[i].setText("Topic " + i, TextFormat.PlainText);
        }
        // Each n[i] gets a different link setter, so that m[i] can be checked against kinds[i]:
        // URL, local map, cloud map, cloud document, phone contact, email contact.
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
        // setNodeColor acts on the selection, so n[4] is selected first.
        editor.selectNode(n[4]);
        editor.setNodeColor(0xff336699);
        // The line width likewise goes to the selected item, here n[5]'s connectors. It is read
        // back as the stroke width of their layer.
        editor.setSelectedItem(n[5].getConnectors());
        editor.setLineWidth(3f);
        editor.newLink(n[0], n[1]);
        editor.createGroup(new ArrayList<>(Arrays.asList(n[2], n[3])));
        // The soft palette is registered as "Mine.smmstyle", and the label read back is "Mine".
        StyleFile style = new StyleFile(StyleManager.getInstance().findStyle("system.soft-palette", false));
        style.registerStyle("Mine.smmstyle");
        editor.switchDocument(style);
        // The & and angle brackets in the title must survive escaping in the XML.
        editor.setTitle("Plans & <ideas>");
        editor.updateLayout();
        byte[] bytes = editor.exportBytes(MindMapEditor.FileType.SimpleMindX);

        // Read where the style is not installed: it comes from the stylesheet in the file.
        style.deleteStyle();
        // The style was deleted before this read, so its label can only come from the stylesheet
        // written into the file.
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
        // Both dates are compared as the text that getDateText produces, not as Date values.
        assertEquals(n[2].getDateText(), m[2].getDateText());
        assertEquals("star", m[3].getIconName());
        assertEquals(0xff336699, m[4].getFillColor());
        assertEquals(3f, m[5].getConnectors().getLayer().getStrokeWidth(), 0f);
        assertTrue(back.getNodeLinks().get(0).hasNode(m[0]) && back.getNodeLinks().get(0).hasNode(m[1]));
        // The group must keep its members in the order they were given.
        assertEquals(Arrays.asList(m[2], m[3]), back.getNodeGroups().get(0).getChildren());
        // Written again, the file is the same (positions aside: reading lays the map out anew).
        assertEquals(withoutPositions(bytes), withoutPositions(back.exportBytes(MindMapEditor.FileType.SimpleMindX)));
    }

    /**
     * Builds a doc-version 3 file. Its root topic has id 0 and parent -1 and sits at the origin,
     * so the caller's topics attach to it with parent="0".
     */
    static byte[] map(String meta, String topics) {
        return ("<simplemind-mindmaps doc-version=\"3\"><mindmap><meta>" + meta + "</meta><topics>"
                + "<topic id=\"0\" parent=\"-1\" text=\"Root\" x=\"0\" y=\"0\"/>" + topics
                + "</topics></mindmap></simplemind-mindmaps>").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aTopicsPictureKeepsTheNameTheMapGivesIt() throws Exception {
        // A 60 by 40 PNG is saved under the cache file for "pic_yellow" before reading, so that
        // the embedded-image name finds it. The width of 60 shows that this bitmap was the one
        // loaded.
        Bitmap yellow = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(0xffffff00);
        try (FileOutputStream out = new FileOutputStream(ImageCache.getAppCache().fileFor("pic_yellow"))) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MindMapEditor editor = read(map("", "<topic id=\"1\" parent=\"0\" text=\"A\" x=\"90\" y=\"0\">"
                + "<embedded-image name=\"pic_yellow\"/></topic>"));
        MindNode topic = editor.getRootNodes().get(0).getChild(0);
        // The image name is kept as the topic's note text.
        assertEquals("pic_yellow", topic.getNoteText());
        assertEquals(60, topic.getNote().getBitmap().getWidth());
        // The export writes the same name back in an embedded-image element.
        assertTrue(new String(editor.exportBytes(MindMapEditor.FileType.SimpleMindX), StandardCharsets.UTF_8)
                .contains("<embedded-image name=\"pic_yellow\""));
    }

    @Test
    public void aTopicsOwnColourWithoutAStyleElementIsKept() {
        // With colorinfo -1 the fillcolor element alone gives the colour. r 51, g 102, b 153 are
        // 0x33, 0x66, 0x99, which with full alpha give 0xff336699.
        MindMapEditor editor = read(map("", "<topic id=\"1\" parent=\"0\" text=\"A\" colorinfo=\"-1\" x=\"90\" y=\"0\">"
                + "<fillcolor r=\"51\" g=\"102\" b=\"153\"/></topic>"));
        assertEquals(0xff336699, editor.getRootNodes().get(0).getChild(0).getFillColor());
    }

    @Test
    public void rollUpProgressIsTheAverageOfTheChildren() throws Exception {
        // P rolls up its children A (ticked, progress 100) and B (progress 33). C is a sibling
        // checkbox under the root with no progress.
        String topics = "<topic id=\"1\" parent=\"0\" text=\"P\" checkbox-mode=\"roll-up-progress\" x=\"90\" y=\"0\"/>"
                + "<topic id=\"2\" parent=\"1\" text=\"A\" checkbox-mode=\"checkbox\" checkbox=\"true\" progress=\"100\" x=\"180\" y=\"0\"/>"
                + "<topic id=\"3\" parent=\"1\" text=\"B\" checkbox-mode=\"progress\" progress=\"33\" x=\"180\" y=\"40\"/>"
                + "<topic id=\"4\" parent=\"0\" text=\"C\" checkbox-mode=\"checkbox\" x=\"90\" y=\"80\"/>";
        MindMapEditor editor = read(map("", topics));
        MindNode root = editor.getRootNodes().get(0);
        MindNode parent = root.getChild(0);
        // (100 + 33) / 2 = 66.5, and the roll-up keeps 66.
        assertEquals(66, parent.getProgress());
        // Ticking a child off in the editor steps the roll-up, and it comes back from the file.
        editor.selectNode(parent.getChild(0));
        // Toggling A unticks it. Its share drops to 0, so P becomes (0 + 33) / 2 = 16.5, kept as
        // 16.
        editor.toggleNodeDone();
        editor.updateLayout();
        assertEquals(16, parent.getProgress());
        // The stepped value survives an export and a fresh read.
        assertEquals(16, read(editor.exportBytes(MindMapEditor.FileType.SimpleMindX)).getRootNodes().get(0).getChild(0).getProgress());
        // Without the map option the root does not roll up, even though its children P and C both
        // show indicators.
        assertEquals(MindNode.IndicatorType.Hidden, root.getRollUpState());
        // With the map's auto-roll-up option, a topic with two children showing indicators rolls up.
        root = read(map("<auto-roll-up enabled=\"true\"/>", topics)).getRootNodes().get(0);
        // With auto-roll-up enabled, the root averages P at 66 and C at 0: (66 + 0) / 2 = 33.
        assertEquals(MindNode.IndicatorType.RollUpProgress, root.getRollUpState());
        assertEquals(33, root.getProgress());
    }

    @Test
    public void theMainTopicComesBackFromTheFile() {
        // The meta names topic 1, a second root at y 300, as the main topic. So the focus goes to
        // "Other" rather than to topic 0.
        MindMapEditor editor = read(map("<main-centraltheme id=\"1\"/>", "<topic id=\"1\" parent=\"-1\" text=\"Other\" x=\"0\" y=\"300\"/>"));
        assertEquals("Other", editor.getFocusNode().getRawText());
    }

    @Test
    public void anUnreadableFileLeavesNoMap() {
        // The input is cut off inside an attribute, so the XML cannot be parsed.
        byte[] broken = "<simplemind-mindmaps><mindmap><topics><topic id=".getBytes(StandardCharsets.UTF_8);
        MindMapEditor editor = read(broken);
        assertFalse(editor.getHasDocument());
        assertEquals(0, editor.getNodeCount());
        // Nor does the document store keep an entry for it.
        assertNull(DocumentStore.getInstance().importBytes(broken, null));
        assertEquals(0, DocumentStore.getInstance().getDocumentCount());
    }
}
