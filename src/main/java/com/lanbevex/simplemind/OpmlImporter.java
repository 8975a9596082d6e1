/*
 * Turns OPML outlines into mind nodes. readRootElement requires an opml root with a body, may add
 * a central node from the head title, and hands each top-level outline to addOutlineNode, which
 * recurses through nested outlines and sets text, note and checkbox state. importOpml is a
 * separate static path: it checks and parses a string into a throwaway editor, selects that
 * editor's roots, copies them to the clipboard and pastes them into the target editor. isValidOpml
 * checks only that the bytes parse as XML and shows a toast for syntax errors.
 */
package com.lanbevex.simplemind;

import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TextFormat;

/**
 * Imports mind maps from OPML and validates OPML documents before import.
 */
public class OpmlImporter extends XmlImporter {
    public OpmlImporter(MindMapEditor mapEditor) {
        super(mapEditor);
    }

    private void addOutlineNode(Element nodeElem, MindNode parent) {
        // Each outline gets its own node, created at scratchPoint and then moved under the given
        // parent, which is null for top-level outlines when no central node was made.
        MindNode mindNode = mapEditor.createRootNode(scratchPoint);
        mindNode.reparent(parent);
        String text  = nodeElem.getAttribute("text");
        mindNode.setText(text, TextFormat.PlainText);
        mindNode.setRichText(nodeElem.getAttribute("_note"), TextFormat.PlainText);
        // -1 means no checkbox; 0 and 1 mean unchecked and checked.
        int progress = -1;
        // Checkbox state is taken from the first source present: "checked", then "_checked", then
        // "_status", then a "[x]" or "[ ]" prefix in the text.
        String str = nodeElem.getAttribute("checked");
        if (str.isEmpty())
            str = nodeElem.getAttribute("_checked");
        // A "checked" value other than true or false leaves progress at -1 and does not fall back
        // to "_status".
        if (!str.isEmpty()) {
            if (str.equalsIgnoreCase("true"))
                progress = 1;
            else if (str.equalsIgnoreCase("false"))
                progress = 0;
        } else {
            str = nodeElem.getAttribute("_status");
            if (str.isEmpty()) {
                // Fall back to a "[x]" / "[ ]" prefix in the topic text
                if (text.startsWith("[x]")) {
                    progress = 1;
                } else if (text.startsWith("[ ]")) {
                    progress = 0;
                }
                if (progress != -1) {
                    // The three-character marker is cut and the rest trimmed, so "[x] Buy milk"
                    // gives progress 1 and the text "Buy milk".
                    str = text.substring(3).trim();
                    mindNode.setText(str, TextFormat.PlainText);
                }
            } else if (str.equalsIgnoreCase("checked")) {
                progress = 1;
            } else if (str.equalsIgnoreCase("unchecked")) {
                progress = 0;
            }
        }

        if (progress == 1 || progress == 0) {
            mindNode.setIndicator(MindNode.IndicatorType.Checkbox);
            // Progress 0 or 1 becomes 0 or 100.
            mindNode.setProgress(progress * 100);
        }
        // Depth-first recursion: each child outline is added under the node just created.
        ArrayList<Element> items = StyleXmlHelper.getChildElements(nodeElem, "outline");
        for (Element item : items)
            addOutlineNode(item, mindNode);
    }

    public static boolean importOpml(MindMapEditor mapEditor, String string, boolean asChild)
    {
        // Null or empty input returns false without parsing anything.
        if (StringUtils.isNullOrEmpty(string))
            return false;
        try {
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            // The bytes must both be detected as OPML and parse as XML before an editor is opened
            // on them.
            MindMapEditor.FileType bufType = FormatDetector.detectFormat(bytes);
            if (bufType != MindMapEditor.FileType.OpmlFile)
                return false;
            if (!OpmlImporter.isValidOpml(bytes))
                return false;
            boolean result = false;
            // A separate editor holds the parsed map, so mapEditor changes only when the paste
            // happens.
            MindMapEditor opmlEditor = new MindMapEditor(ImageCache.getAppCache());
            try {
                opmlEditor.openFromBytes(bytes, null, MindMapEditor.FileType.OpmlFile, ExtractionHandler.OverwriteMode.Disabled);
                if (opmlEditor.getHasDocument() && opmlEditor.getFocusNode() != null) {
                    if (asChild) {
                        // When pasting as a child, each imported root follows its new parent's
                        // layout, and it copies the central layout when that layout is a grid.
                        ArrangementStyle layout = StyleManager.getInstance().getCentralLayout();
                        for (MindNode node : opmlEditor.getRootNodes()) {
                            node.setLayoutType(MindNode.LayoutType.ParentDefined);
                            if (layout.isGridLayout())
                                node.setLayoutFrom(layout);
                        }
                    }
                    // Starting from an empty selection, each root is toggled so the copy covers
                    // the imported roots.
                    opmlEditor.setSelectedItem(null);
                    for (MindNode node : opmlEditor.getRootNodes())
                        opmlEditor.toggleSelection(node, false);
                    opmlEditor.copySelectionText();
                    // Nothing is pasted unless the copy actually left a node on the clipboard, and
                    // that check also becomes the return value.
                    result = ClipboardHelper.clipboardHoldsNode();
                    if (result) {
                        if (asChild) {
                            mapEditor.pasteAsChild();
                        } else {
                            MindNode currentParent = mapEditor.getSelectedNode();
                            // The node count before pasting marks where the loop starts, so it
                            // visits only positions from the old count onward; pasted nodes placed
                            // directly under the selected node switch from free layout to
                            // ParentDefined.
                            int startIndex = mapEditor.getAllNodes().size();
                            mapEditor.pasteFromClipboard();
                            for (int index = startIndex; index < mapEditor.getAllNodes().size(); index++) {
                                MindNode pasteNode = mapEditor.getAllNodes().get(index);
                                if (pasteNode.getParent() == currentParent && pasteNode.hasFreeLayout())
                                    pasteNode.setLayoutType(MindNode.LayoutType.ParentDefined);
                            }
                        }
                    }
                }
            } finally {
                // The throwaway editor is detached even when opening or pasting throws.
                opmlEditor.detachFromView();
            }
            return result;
        } catch (Exception ex) {
            // Any failure is printed and reported as false, so the caller sees only success or
            // failure.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Checks only that the bytes are well-formed XML, not that they follow OPML structure;
     * readRootElement does that check later.
     */
    public static boolean isValidOpml(byte[] opmlBytes)
    {
        ByteArrayInputStream bufStream = new ByteArrayInputStream(opmlBytes);
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            docBuilder.setEntityResolver(noExternalEntities);
            doc = docBuilder.parse(bufStream);
        } catch (SAXException saxEx) {
            // XML syntax errors show a long toast with the localized message plus the parser's
            // detail; other exceptions are only printed, and both return false.
            String msg = MainApplication.getAppResources().getString(ResourceIds.xml_parse_error);
            msg += "\n" + saxEx.getMessage();
            Toast.makeText(MainApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return doc != null;
    }

    @Override
    public void readRootElement(Element rootElem)
            throws Exception {
        // The root name is compared without regard to case, and a missing opml root or missing
        // body calls failImport.
        if (!rootElem.getNodeName().equalsIgnoreCase("opml"))
            failImport();
        Element root2 = StyleXmlHelper.getChildElement(rootElem, "body");
        if (root2 == null)
            failImport();
        ArrayList<Element> items = StyleXmlHelper.getChildElements(root2, "outline");
        MindNode centralNode = null;
        // A central node is made only when the body has more than one top-level outline and the
        // head has a non-empty title; for example, three outlines titled "Plan" become three
        // children of a "Plan" node. Otherwise each top-level outline is added with a null parent.
        if (items.size() > 1) {
            Element head = StyleXmlHelper.getChildElement(rootElem, "head");
            if (head != null) {
                Element title = StyleXmlHelper.getChildElement(head, "title");
                if (title != null) {
                    String titleText = StyleXmlHelper.getTextValue(title);
                    if (!StringUtils.isNullOrEmpty(titleText)) {
                        centralNode = mapEditor.createRootNode(scratchPoint);
                        centralNode.setText(titleText, TextFormat.PlainText);
                        centralNode.autoWrap();
                    }
                }
            }
        }
        for (Element elem : items)
            addOutlineNode(elem, centralNode);
    }
}
