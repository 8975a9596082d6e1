/*
 * Parses an XML stream with the platform DOM parser, hands the root element to a subclass through
 * readRootElement, and then brings the editor into a consistent state. processStream runs the
 * parse, the subclass read, the revision reset and refreshAfterImport in that order.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XmlImporter extends StyleXmlHelper  implements ExtractionHandler {

    public final MindMapEditor mapEditor;
    /**
     * A single point allocated per importer for subclasses to reuse while reading.
     */
    public final PointF scratchPoint;

    public XmlImporter(MindMapEditor editor) {
        this.mapEditor = editor;
        scratchPoint = new PointF();
    }

    /**
     * Always throws, which aborts the import for a malformed document.
     */
    public void failImport() throws Exception {
        throw new Exception("invalid import document");
    }

    /**
     * Alternates structural steps with updateLayout calls so each step sees the positions left by
     * the one before. For example, auto-wrapping changes node sizes, so the layout is redone
     * before root trees are stacked.
     */
    public final void refreshAfterImport() {
        mapEditor.rebuildRootNodes();

        TreeNodeItem mapData = mapEditor.getDocument();
        mapData.applyStyleToTree(mapEditor);

        mapEditor.updateLayout();

        for (MindNode mindNode : mapEditor.getAllNodes()) {
            mindNode.autoWrap();
        }

        mapEditor.updateLayout();

        MapLayoutEngine.stackRootTrees(mapEditor);

        mapEditor.updateLayout();

        ArrangementStyle imprtArrangement = StyleManager.getInstance().getImportLayout();

        // Any import layout that is not a grid falls back to ParentDefined for every root node.
        if (!imprtArrangement.isGridLayout()) {
            imprtArrangement = new ArrangementStyle(MindNode.LayoutType.ParentDefined);
        }

        for (MindNode mindNode : mapEditor.getRootNodes()) {
            mindNode.setLayoutFrom(imprtArrangement);
        }

        mapEditor.updateLayout();
    }

    @Override
    public void processStream(InputStream stream, ExtractionHandler.OverwriteMode overwriteMode) throws Exception {

        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        // Entity lookups during parsing go through the inherited noExternalEntities resolver,
        // which must be set before parse runs.
        documentBuilder.setEntityResolver(noExternalEntities);
        Document xmlDocument = documentBuilder.parse(stream);

        if (xmlDocument == null) {
            failImport();
            return;
        }

        Element xmlRoot = xmlDocument.getDocumentElement();

        if (xmlRoot == null) {
            failImport();
        }

        readRootElement(xmlRoot);

        // After the subclass has read the document, the layout is recomputed from 0, the revision
        // resets to 0 and pendingText is cleared.
        mapEditor.relayoutFrom(0);
        mapEditor.getFileInfo().revision = 0;
        mapEditor.getFileInfo().pendingText = "";

        refreshAfterImport();
    }

    public abstract void readRootElement(Element xmlRoot) throws Exception;

}
