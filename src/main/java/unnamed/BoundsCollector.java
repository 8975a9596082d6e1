/*
 * Gathers the topics, movable cross links and an enclosing RectF from one MindMapEditor for an
 * operation over the whole map or part of it. Construct with the document, then call one fill
 * method once: fill(selectedOnly) picks the branch variant or the whole-document variant, and
 * fillFromSelection is called directly. Each fill method appends to the same lists and writes into
 * the same bounds, so a second call adds duplicate entries. The getters hand out these live
 * objects, not copies.
 */
package unnamed;

import android.graphics.RectF;

import com.lanbevex.simplemind.CrossLinkConnection;
import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.NodeGroupItem;

import java.util.ArrayList;

/** Collects topics and links of a document together with their bounding box. */

public class BoundsCollector {

    public final MindMapEditor document;
    public final ArrayList<MindNode> topics;
    public final ArrayList<CrossLinkConnection> links;
    public final RectF bounds;

    /**
     * Get list of collected links.
     */
    public ArrayList<CrossLinkConnection> getLinks() {
        return links;
    }

    /**
     * Get document associated with collected content.
     */
    public MindMapEditor getDocument() {
        return document;
    }

    /**
     * Get list of collected topics.
     */
    public ArrayList<MindNode> getTopics() {
        return topics;
    }

    public BoundsCollector(MindMapEditor document) {
        this.document = document;
        this.topics = new ArrayList<>();
        this.links = new ArrayList<>();
        this.bounds = new RectF();
    }

    /**
     * Topics are the root nodes only, and the bounds come from the document's own
     * computeBounds(false), not from the collected items.
     */
    public void fillFromDocument() {
        topics.addAll(document.getRootNodes());
        for (CrossLinkConnection link : document.getNodeLinks()) {
            if (link.isMovable()) {
                links.add(link);
            }
        }
        bounds.set(document.computeBounds(false));
    }

    /**
     * Collects the same topics and links as fillFromDocument; only the bounds are narrowed to the
     * selection, and an empty selection leaves them unchanged.
     */
    public void fillFromSelection(ArrayList<MindNode> selection) {
        topics.addAll(document.getRootNodes());
        for (CrossLinkConnection link : document.getNodeLinks()) {
            if (link.isMovable()) {
                links.add(link);
            }
        }
        if (selection.size() != 0) {
            bounds.set(selection.get(0).getBounds());
            RectF rect = new RectF();
            for (MindNode node : selection) {
                node.getFullBounds(rect);
                bounds.union(rect);
                // parent is selected too: include the connection to it
                if (node.getParent() != null && selection.contains(node.getParent())) {
                    bounds.union(node.getConnectors().getBounds());
                    node.getConnectors().layoutBounds(bounds);
                }
            }
            // Only movable links whose start and end nodes are both selected widen the bounds.
            for (CrossLinkConnection link : links) {
                if (link.isMovable() && selection.contains(link.startNode) && selection.contains(link.endNode)) {
                    bounds.union(link.getBounds());
                    link.layoutBounds(bounds);
                }
            }
        }
    }

    /**
     * Collects the top-level selected nodes as topics and each one's subtree into allSubtopics. A
     * link is kept only when both its ends lie in that set, and movable groups that touch the set
     * widen the bounds without being collected. If unionBounds returns null, the bounds stay as
     * they were.
     */
    public void fillFromBranches() {
        topics.addAll(document.getTopLevelSelectedNodes());
        ArrayList<MindNode> allSubtopics = new ArrayList<>();
        for (MindNode node : topics) {
            node.collectAll(allSubtopics);
        }
        RectF rect = MindNode.unionBounds(allSubtopics, false, true);
        if (rect != null) {
            bounds.set(rect);
        }

        for (CrossLinkConnection link : document.getNodeLinks()) {
            if (link.isMovable()
                    && allSubtopics.contains(link.getSourceTopic())
                    && allSubtopics.contains(link.getTopic())) {
                links.add(link);
                bounds.union(link.getBounds());
                link.layoutBounds(bounds);
            }
        }

        for (NodeGroupItem nodeGroup : document.getNodeGroups()) {
            if (nodeGroup.isMovable() && nodeGroup.containsAny(allSubtopics)) {
                bounds.union(nodeGroup.getBounds());
            }
        }
    }

    /**
     * fillFromSelection is never reached from here.
     */
    public void fill(boolean selectedOnly) {
        if (selectedOnly) {
            fillFromBranches();
        } else {
            fillFromDocument();
        }

    }

    public RectF getBounds() {
        return bounds;
    }
}
