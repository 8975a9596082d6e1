/*
 * Keeps a mind map's selection and fold state as sets of node GUIDs, so the state can be saved,
 * restored and reapplied to the nodes. refreshIds walks the tree to capture state from the nodes,
 * and refreshStates writes it back inside a batch. restoreIds loads saved lists, and pruneStaleIds
 * drops ids whose nodes no longer exist. The selected ids also drive copying to the node
 * clipboard, and a preview bitmap is stored alongside.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionTracker {

    public final MindMapEditor document;

    /**
     * selectedIds holds the chosen nodes, hiddenIds holds nodes whose isRollUp flag was set, and
     * linkedIds holds nodes whose isHiddenByParent flag was set.
     */
    public final Set<String> selectedIds;
    public final Set<String> hiddenIds;
    public final Set<String> linkedIds;

    public Bitmap preview;

    public SelectionTracker(MindMapEditor document) {
        this.document = document;
        selectedIds = new HashSet<>();
        hiddenIds = new HashSet<>();
        linkedIds = new HashSet<>();
    }

    /**
     * Recursion stops at the first flagged node on each branch, so flags below it are not
     * recorded. isHiddenByParent is checked first, so a node with both flags is recorded only in
     * linkedIds.
     */
    public final void collectIds(MindNode node) {
        if(node.isHiddenByParent()) {
            linkedIds.add(node.getGuid());
        } else if (node.isRollUp()) {
            hiddenIds.add(node.getGuid());
        } else {
            for(MindNode child: node.getChildren()) {
                collectIds(child);
            }
        }
    }

    /**
     * All three sets are cleared first, so no ids from an earlier state remain. A null selection
     * leaves selectedIds empty.
     */
    public void refreshIds(ArrayList<MindNode> selection) {
        selectedIds.clear();
        hiddenIds.clear();
        linkedIds.clear();

        for(MindNode root: document.getRootNodes()) {
            collectIds(root);
        }

        if(selection != null) {
            for(MindNode node: selection) {
                selectedIds.add(node.getGuid());
            }
        }
    }

    public Set<String> getHiddenIds() {
        return hiddenIds;
    }

    /**
     * Ids with no matching node are skipped. The result follows HashSet iteration order, not
     * selection order.
     */
    public ArrayList<MindNode> getSelectedNodes() {
        ArrayList<MindNode> result = new ArrayList<>(selectedIds.size());
        for(String id: selectedIds) {
            final MindNode node = document.findNodeByGuid(id);
            if (node != null) result.add(node);
        }
        return result;
    }

    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    public Set<String> getLinkedIds() {
        return linkedIds;
    }

    public Bitmap getPreview() {
        return preview;
    }

    /**
     * Mirrors collectIds by setting each flag from set membership. A node hidden by its parent
     * keeps its rollUp flag unchanged, and recursion stops below any node that is hidden or rolled
     * up.
     */
    public final void updateNodeState(MindNode node) {
        final String id = node.getGuid();

        node.setHiddenByParent(linkedIds.contains(id));
        if(!node.isHiddenByParent()) {
            node.setRollUp(hiddenIds.contains(id));
            if(!node.isRollUp()) {
                for(MindNode child: node.getChildren()) {
                    updateNodeState(child);
                }
            }
        }
    }

    public void refreshStates() {
        // Wrapping the walk in beginBatch and endBatch groups every flag change into one batch.
        document.beginBatch();
        ArrayList<MindNode> rootNodes = document.getRootNodes();
        for (MindNode node : rootNodes) {
            updateNodeState(node);
        }
        document.endBatch();
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    /**
     * Replaces all three sets wholesale. None of the lists may be null, since addAll throws on
     * null, and the nodes themselves are unchanged until refreshStates runs.
     */
    public void restoreIds(ArrayList<String> selection, ArrayList<String> hiddenNodeIds, ArrayList<String> linkedNodeIds) {
        selectedIds.clear();
        selectedIds.addAll(selection);

        hiddenIds.clear();
        hiddenIds.addAll(hiddenNodeIds);

        linkedIds.clear();
        linkedIds.addAll(linkedNodeIds);
    }

    /**
     * Returns false and copies nothing when no selected id resolves to a node.
     */
    public boolean exportNodes() {
        ArrayList<MindNode> nodesToCopy = getSelectedNodes();
        if(nodesToCopy.size() > 0) {
            NodeClipboard.copy(document, nodesToCopy);
            return true;
        } else
            return false;
    }

    /**
     * Each set is filtered with its iterator's remove, which avoids
     * ConcurrentModificationException while deleting during iteration.
     */
    public void pruneStaleIds() {
        Iterator<String> it = selectedIds.iterator();
        while(it.hasNext()) {
            if(document.findNodeByGuid(it.next()) == null)
                it.remove();
        }

        it = linkedIds.iterator();
        while(it.hasNext()) {
            if(document.findNodeByGuid(it.next()) == null)
                it.remove();
        }

        it = hiddenIds.iterator();
        while(it.hasNext()) {
            if(document.findNodeByGuid(it.next()) == null)
                it.remove();
        }
    }
}
