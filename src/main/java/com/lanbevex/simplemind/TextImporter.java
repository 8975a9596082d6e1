/*
 * Turns tab-indented plain text into mind map nodes, either from an input stream or pasted under
 * the selected node. The text is first split into the lines list. addIndentedNodes then makes one
 * node per non-blank line and attaches it under the nearest earlier new node that is shallower,
 * while bracketed blocks become text of the previous node. Both entry points then rerun layout
 * over the new nodes. The stream path also gathers several parentless nodes under one titled root.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.TextFormat;

public class TextImporter extends StyleXmlHelper implements ExtractionHandler {
    /**
     * Raw input lines, filled by processStream or pasteText before addIndentedNodes reads them.
     */
    public final ArrayList<String> lines;
    public final MindMapEditor document;

    public TextImporter(MindMapEditor document) {
        this.document = document;
        this.lines = new ArrayList<>();
    }

    // Builds nodes from tab-indented lines; the number of leading tabs gives the level.
    public final void addIndentedNodes(MindNode parentNode) {
        int parentLevel, childLevel;
        PointF rootPosition;

        // Base depth that tab counts are measured from: 0 for a stream import, or the paste
        // target's depth plus one.
        parentLevel = parentNode == null ? 0 : parentNode.getDepth() + 1;
        rootPosition = parentNode == null ? new PointF() : parentNode.getAnchor();
        MindNode root = null;
        // Nodes from index count onward are the ones this call adds, and the parent search below
        // looks only at them.
        int count = this.document.getNodeCount();
        for(int i = 0, previousLevel = 0; i < lines.size(); ++i) {
            // The byte order mark that text outlines start with is dropped from the text.
            String line = lines.get(i).replace("\uFEFF", "");
            if(line.trim().length() == 0)
                continue;

            boolean handled = false;

            childLevel = countLeadingTabs(line);
            line = line.trim();
            // A "[" line at the level of the previous node opens a note block that ends with "]".
            if(line.startsWith("[") && root != null && childLevel == previousLevel) {
                int start = i + 1;
                int end = -1;
                String noteText;

                // Looks for a closing "]" among the following lines at the same tab depth. A line
                // at another depth ends the search, and the "[" line then becomes an ordinary
                // node.
                for(int j = start; j < lines.size(); ++j) {
                    String line2 = lines.get(j);
                    int level2 = countLeadingTabs(line2);
                    if(level2 != childLevel)
                        break;
                    line2 = line2.trim();
                    if(!"]".equals(line2))
                        continue;
                    end = j;
                    break;
                }
                if(end >= 0) {
                    // The lines between the brackets are trimmed and joined with newlines, then
                    // set as plain rich text on the previous node.
                    StringBuilder builder = new StringBuilder();
                    for(int j = start; j < end; ++j) {
                        String line2 = lines.get(j);
                        if(j > start)
                            builder.append('\n');
                        line2 = line2.trim();
                        builder.append(line2);
                    }
                    noteText = builder.toString();
                    root.setRichText(noteText, TextFormat.PlainText);
                    // the loop increment moves on to the line after the closing bracket
                    i = end;
                    handled = true;
                }
            }
            if(handled)
                continue;

            // Each ordinary line becomes a node created at rootPosition and is then moved under
            // its parent. It shows a checkbox when the paste target has an indicator.
            root = this.document.createRootNode(rootPosition);
            root.setText(line, TextFormat.PlainText);
            if(parentNode != null && parentNode.hasIndicator())
                root.setCheckboxVisible(true);
            previousLevel = childLevel;

            MindNode parent = null;
            // Walks back from the node created just before this one and takes the first whose
            // depth, relative to parentLevel, is less than this line's tabs. For example, with
            // "A", "\tB", "\tC", node C skips B (relative depth 1 is not below 1) and goes under
            // A.
            for(int j = this.document.getNodeCount() - 2; j >= count; --j) {
                MindNode node = this.document.getAllNodes().get(j);
                if(node.getDepth() - parentLevel < childLevel) {
                    parent = node;
                    break;
                }
            }
            // With no shallower new node, the line is top level: it joins the paste target, or
            // stays parentless in a stream import.
            if(parent == null)
                parent = parentNode;
            root.reparent(parent);
        }
    }
    
    // Picks the charset from a byte order mark, defaulting to UTF-8.
    public final String detectCharset(byte[] head, int len) {
        // Needs at least two bytes, so a short or failed read (len -1) gives UTF-8. The mark
        // itself is not skipped here; addIndentedNodes strips U+FEFF later.
        if(head != null && len >= 2) {
            if(len >= 3 && head[0] == (byte)0xEF && head[1] == (byte)0xBB && head[2] == (byte)0xBF)
                return "UTF-8";
            if(head[0] == (byte)0xFF && head[1] == (byte)0xFE)
                return "UTF-16LE";
            if(head[0] == (byte)0xFE && head[1] == (byte)0xFF)
                return "UTF-16BE";
        }
        return "UTF-8";
    }

    /**
     * With more than one node and none of them having a parent, adds a root titled from
     * import_root_title and moves every other node under it. A single node, or any existing parent
     * link, leaves the map unchanged.
     */
    public final void wrapTopLevelNodes() {
        if(this.document.getNodeCount() > 1) {
            boolean relayout = true;
            for(MindNode root : this.document.getAllNodes()) {
                if(root.getParent() != null) {
                    relayout = false;
                    break;
                }
            }
            if(relayout) {
                MindNode newRoot = this.document.createRootNode(new PointF());
                newRoot.setText(MainApplication.getAppResources().getString(ResourceIds.import_root_title), TextFormat.PlainText);
                for(MindNode child : this.document.getAllNodes()) {
                    if(child != newRoot)
                        child.reparent(newRoot);
                }
            }
        }
    }

    public final int countLeadingTabs(String s) {
        int length = s.length();
        int i;

        // Only tabs count, so a leading space stops the count and space-indented lines are all
        // level 0.
        for(i = 0; i < length && s.charAt(i) == '\t'; ++i)
            ;
        return i;
    }

    public void pasteText(String text) {
        // Empty text or no selected node means nothing happens. Otherwise the whole paste runs
        // inside one batch and one undo group.
        if(StringUtils.isNullOrEmpty(text))
            return;
        this.document.clearExtraSelection();

        MindNode selection = this.document.getSelectedNode();

        if(selection == null)
            return;
        Collections.addAll(this.lines, text.split("\n"));
        if(this.lines.size() == 0)
            return;

        this.document.beginBatch();
        this.document.startUndoGroup(MainApplication.getAppResources().getString(ResourceIds.paste_text_undo));

        int nodesCount = this.document.getNodeCount();
        // Decided before children are added: a childless selection with no free layout and an
        // unpositioned layout type gets a one-off horizontal layout pass below.
        boolean relayout = selection.getChildCount() == 0 && !selection.hasFreeLayout() &&
                !selection.getLayoutType().isPositioned();

        selection.setRollUp(false);
        addIndentedNodes(selection);
        if(this.document.getNodeCount() > nodesCount) {
            // Selects the first new node and passes each later new node to toggleSelection.
            this.document.setSelectedItem(this.document.getAllNodes().get(nodesCount));
            for(int i = nodesCount + 1; i < this.document.getAllNodes().size(); ++i)
                this.document.toggleSelection(this.document.getAllNodes().get(i), false);
        }
        this.document.relayoutFrom(nodesCount);
        this.document.getDocument().applyStyleToTree(this.document);
        this.document.updateLayout();
        // Wrapping uses sizes from the first layout update, so the layout is updated again
        // afterwards.
        for(int i = nodesCount; i < this.document.getNodeCount(); ++i)
            this.document.getAllNodes().get(i).autoWrap();
        this.document.updateLayout();
        if(relayout) {
            // Lays the selection out horizontally once, then restores its previous layout type
            // without another update.
            MindNode.LayoutType previousLayout = selection.getLayoutType();
            selection.setLayoutType(MindNode.LayoutType.Horizontal);
            this.document.updateLayout();
            selection.setLayoutType(previousLayout);
        } else {
            // Otherwise, each new node without free layout has its children laid out by
            // NodeLayout.
            for(int i = nodesCount; i < this.document.getNodeCount(); ++i) {
                MindNode node = this.document.getAllNodes().get(i);
                if(!node.hasFreeLayout())
                    NodeLayout.layoutChildren(node);
            }
        }
        this.document.endBatch();
    }

    @Override
    public void processStream(InputStream inputStream, OverwriteMode overwriteMode) throws
            IOException {
        byte[] head = new byte[4];
        // Reads up to four bytes to detect a byte order mark, so reset must return the stream to
        // its start or the first bytes are lost.
        int headLen = inputStream.read(head);
        String charset = detectCharset(head, headLen);
        inputStream.reset();

        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charset));
        String line;
        while((line = br.readLine()) != null)
            this.lines.add(line);
        // A null parent measures depth from 0 and leaves top-level lines parentless.
        addIndentedNodes(null);

        wrapTopLevelNodes();

        this.document.rebuildRootNodes();
        this.document.relayoutFrom(0);
        for(MindNode root : this.document.getAllNodes())
            root.autoWrap();
        this.document.updateLayout();
        MapLayoutEngine.stackRootTrees(this.document);
        this.document.updateLayout();
        ArrangementStyle style = StyleManager.getInstance().getImportLayout();
        // The import layout style is used only when it is a grid layout; otherwise every root gets
        // ParentDefined.
        if(!style.isGridLayout())
            style = new ArrangementStyle(MindNode.LayoutType.ParentDefined);
        for(MindNode root : this.document.getRootNodes()) {
            root.setLayoutFrom(style);
        }
        this.document.updateLayout();
    }
}
