/*
 * Drives dragging of map elements on the editor view: beginDrag prepares the selection, offsets
 * and layer locks, updateDrag moves items and tracks drop targets, and endDrag commits the move
 * and clears state. Nothing moves until the pointer has travelled 8 units from startPoint, and
 * that first real move opens an undo entry through beginNodeEdit, which endDrag hands to the map's
 * move or endEdit calls. Each item's dragOffset, the start point minus its anchor, keeps it at a
 * fixed distance from the pointer. reset releases locks, indicators and any unfinished undo entry,
 * and runs at both the start and the end of a drag.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.EnumSet;

import com.lanbevex.simplemind.DesignElement.ElementKind;
import com.lanbevex.simplemind.UndoHistory.HistoryEntry;

import unnamed.ContentItem;

public class MoveController {

    public final MindMapEditorView view;
    public final MindMapEditor mindMap;
    /**
     * Set when the drag began with at most one item selected; it is cleared if dragging makes
     * several selected, and at endDrag it leads to leaving multiple-selection mode.
     */
    public boolean multiSelectMode;
    /**
     * Becomes true once movement passes the 8-unit threshold, so a short tap is never treated as a
     * move.
     */
    public boolean dragMoved;
    public final PointF startPoint;
    /**
     * The last point updateDrag received; endDrag hands it to moveNodesTo as the drop point.
     */
    public final PointF dropPoint = new PointF();
    public ElementKind draggedType;
    public DesignElement draggedItem;
    public boolean dragActive;
    /**
     * True while the dragged node, or the relation's topic, has children and detachChildren may
     * still extend the selection to the subtree; the first movement clears it.
     */
    public boolean hasChildren;
    /**
     * Top-level selected nodes captured for Node drags, used for drop targeting and copied in
     * endDrag as the set to move.
     */
    public ArrayList<MindNode> savedSelection;
    /**
     * True when the pressed item was already part of a multiple selection; detachChildren then
     * keeps the first collected node in the selection.
     */
    public boolean includeRoot;
    /**
     * Set once a relation or cross-link endpoint has actually been dragged, so endDrag commits its
     * edit.
     */
    public boolean linkDragged;
    /**
     * Undo entry opened on the first real movement; endDrag takes it over, or reset finishes it.
     */
    public HistoryEntry undoEntry;

    public MoveController(MindMapEditorView view) {
        this.view = view;
        mindMap = view.getMapEditor();
        startPoint = new PointF();
        draggedType = ElementKind.Nothing;
    }

    public final void offsetItem(DesignElement item) {
        PointF anchor = item.getAnchor();
        // The drag offset becomes the start point minus the anchor. For example, start (100,50)
        // with anchor (30,20) gives (70,30).
        item.getDragOffset().set(startPoint.x - anchor.x, startPoint.y - anchor.y);
    }

    /**
     * reset runs first so state left from an earlier drag is released; it returns early when
     * view.isMultiSelect() is false or item is null, leaving everything reset.
     */
    public void beginDrag(DesignElement item, PointF point) {
        reset();
        if (!view.isMultiSelect() || item == null) {
            return;
        }
        draggedItem = item;
        startPoint.set(point);
        draggedType = item.getKind();
        dragActive = true;
        // Locks taken here are released in reset, which unlocks only while dragActive is set; Text
        // drags also lock search.
        mindMap.lockLayers();
        if (draggedType == ElementKind.Text) {
            mindMap.lockSearch();
        }

        // Three selection cases: in dragging mode the item is added, an already selected item goes
        // through selectFirst while includeRoot records whether others were selected, and
        // otherwise the item becomes the only selection.
        if (view.isDragging()) {
            // User is multi selecting
            mindMap.toggleSelection(item, true);

        } else if (item.inSelection) {
            includeRoot = mindMap.hasMultipleSelection();
            mindMap.selectFirst(item);
        } else {
            mindMap.setSelectedItem(item);
        }
        if (dragActive) {
            // Computed after the selection changes above, so it reflects the selection this drag
            // will move.
            multiSelectMode = !mindMap.hasMultipleSelection();
            switch (draggedType) {
                case Node:
                    hasChildren = ((MindNode) draggedItem).getChildCount() > 0;
                    break;
                case ParentRelation: {
                    MindNode node = ((ParentRelationItem)draggedItem).getTopic();
                    hasChildren = node != null && node.getChildCount() > 0;
                    break;
                }
                default:
                    hasChildren = false;
                    break;
            }
            // Offsets are taken for the pressed item and every selected item of the same kind so
            // they move together; group drags offset each group child instead.
            switch (draggedType) {
                case Node:
                case Image:
                case Text:
                    // Subtract offset from items
                    offsetItem(item);
                    ArrayList<DesignElement> selectedItems = mindMap.filterSelection(EnumSet.of(draggedType));
                    for (DesignElement child : selectedItems) {
                        offsetItem(child);
                    }
                    break;
                case NodeGroup: {
                    ArrayList<MindNode> groupChildren = ((NodeGroupItem) item).getChildren();
                    for (MindNode child : groupChildren) {
                        offsetItem(child);
                    }
                    break;
                }
                default:
                    break;
            }
            saveSelection();
        }
    }

    /**
     * Extends a drag that has not yet moved to the subtree below the pressed node or relation, at
     * most once per drag. Returns false once moved, with no dragged item, without children or for
     * unlisted kinds, and true when the switch handles the kind.
     */
    public boolean detachChildren() {
        if (dragMoved || draggedItem == null) {
            return false;
        }

        // Multiple-selection mode is switched on even when there is nothing to detach.
        view.setMultipleSelectionMode(true);

        // Allways allow disabling split-mode
        if (!hasChildren) {
            return false;
        }

        // Split not allowed from now on
        hasChildren = false;

        switch (draggedType) {
            case ParentRelation:
                MindNode node = ((ParentRelationItem)draggedItem).getTopic();
                if (node != null) {
                    // Select the connectors of the subtree
                    mindMap.beginBatch();
                    try {
                        // Include all children
                        final ArrayList<MindNode> allItems = new ArrayList<MindNode>();
                        node.collectAll(allItems);
                        if (!includeRoot) {
                            allItems.remove(0);
                        }
                        for (MindNode child : allItems) {
                            mindMap.toggleSelection(child.getConnectors(), false);
                        }
                    } finally {
                        mindMap.endBatch();
                    }
                }
                break;
            case Node: {
                mindMap.beginBatch();
                try {
                    final ArrayList<MindNode> allItems = new ArrayList<MindNode>();
                    ((MindNode)draggedItem).collectAll(allItems);
                    if (!includeRoot) {
                        allItems.remove(0);
                    }
                    for (MindNode child : allItems) {
                        // Children are added only when movable or when the pressed node was
                        // already selected, but every child gets a fresh offset so it follows the
                        // pointer.
                        if (child.isMovable() || draggedItem.inSelection) {
                            mindMap.toggleSelection(child, false);
                        }
                        offsetItem(child);
                    }
                } finally {
                    mindMap.endBatch();
                }
                // Refreshes savedSelection to the new top-level set so drop targeting sees the
                // enlarged selection.
                saveSelection();
                break;
            }
            case Image:
            case Text:
            case Nothing:
                break;
            case CrossLink:
                break;

            default:
                return false;
        }
        return true;
    }

    public void reset() {
        hasChildren = false;
        // Read before the flags are cleared; extra selection is cleared only when a
        // single-selection drag had moved.
        boolean hadActiveDrag = multiSelectMode && dragMoved;
        multiSelectMode = false;
        dragMoved = false;
        linkDragged = false;
        includeRoot = false;
        draggedItem = null;
        savedSelection = null;
        // Only an active drag holds locks and indicators, so without one only the undo step below
        // runs.
        if (dragActive) {
            dragActive = false;
            view.getSnapEngine().clearGuides();
            mindMap.unlockLayers();
            if (draggedType == ElementKind.Text) {
                mindMap.unlockSearch();
            }
            mindMap.getInsertionState().active = false;
            mindMap.setHighlightedNode(null);
            mindMap.getDragState().active = false;
            if (hadActiveDrag) {
                mindMap.clearExtraSelection();
            }
            view.refresh();
        }
        // Finish undo entry
        if (undoEntry != null) {
            // The field is cleared before finishEditIfCurrent, so a reset entered again from that
            // call finds no entry to finish.
            final HistoryEntry entry = undoEntry;
            undoEntry = null;
            mindMap.finishEditIfCurrent(entry);
        }
    }

    public final void saveSelection() {
        if (draggedType == ElementKind.Node) {
            savedSelection = mindMap.getTopLevelSelectedNodes();
        } else {
            savedSelection = null;
        }
    }

    /**
     * Snapshots the flags, drop target, insertion state, undo entry and a copy of savedSelection
     * before reset wipes them, then applies the move with those values. Returns false only when no
     * drag is active.
     */
    public boolean endDrag() {
        if (!dragActive) {
            return false;
        }
        boolean hadActiveDrag = multiSelectMode;
        boolean dragMoved = this.dragMoved;
        boolean linkDragged = this.linkDragged;

        MindNode dropTarget = mindMap.getHighlightedNode();
        boolean insertion = mindMap.getInsertionState().active;
        // Clearing the field before reset makes reset's hadActiveDrag false, so the extra
        // selection survives until it is handled below.
        this.dragMoved = false;
        HistoryEntry finishEntry = undoEntry;
        // Taking the entry out keeps reset from finishing it; it goes to the move or endEdit call
        // instead.
        undoEntry = null;
        ArrayList<MindNode> selection = savedSelection != null ? new ArrayList<MindNode>(savedSelection) : new ArrayList<MindNode>();
        reset();

        if (dragMoved) {
            switch (draggedType) {
                case Node:
                    // With an insertion indicator active, nodes are placed at dropPoint; otherwise
                    // they move into the highlighted node, which may be null.
                    if (insertion) {
                        mindMap.moveNodesTo(selection, finishEntry, dropPoint);
                    } else {
                        mindMap.moveNodesInto(dropTarget, selection, mindMap.hasMultipleSelection(), finishEntry);
                    }
                    break;
                case Image:
                case Text: {
                    ArrayList<ContentItem> items = new ArrayList<ContentItem>();
                    ArrayList<DesignElement> filteredList = mindMap.filterSelection(EnumSet.of(draggedType));
                    for (DesignElement item : filteredList) {
                        items.add((ContentItem)item);
                    }
                    mindMap.moveContentItems(dropTarget, items, finishEntry);
                    break;
                }
                case NodeGroup:
                    mindMap.endEdit(finishEntry);
                    break;
                // Relation and cross-link edits are committed only if an endpoint was actually
                // dragged.
                case CrossLink:
                    if (linkDragged) {
                        mindMap.endEdit(finishEntry);
                    }
                    break;
                case ParentRelation:
                    if (linkDragged) {
                        mindMap.endEdit(finishEntry);
                    }
                    break;
                default:
                    break;
            }
            if (hadActiveDrag) {
                view.setMultipleSelectionMode(false);
                mindMap.clearExtraSelection();
            }
        }
        // Selection is cleared after every active drag, moved or not.
        mindMap.clearSelection();
        return true;
    }

    public boolean isDragActive() {
        return dragActive;
    }
    public boolean isMoved() {
        return dragMoved;
    }

    /**
     * Returns false when no drag is active and true otherwise, including while movement is still
     * under the threshold.
     */
    public boolean updateDrag(PointF point) {
        if (!dragActive)
            return false;
        // A link drag needs a single-selection drag of a ParentRelation or CrossLink whose
        // selected relation allows cross linking.
        boolean isLinkDrag = multiSelectMode && EnumSet.of(ElementKind.ParentRelation, ElementKind.CrossLink).contains(draggedType) && mindMap.getSelectedRelation() != null && mindMap.getSelectedRelation().canCrossLink();
        if (!dragMoved) {
            float dx = point.x - startPoint.x;
            float dy = point.y - startPoint.y;
            // Compares the squared distance with 64, an 8-unit radius: moving by (5,5) gives 50
            // and is ignored; (6,6) gives 72 and starts the move.
            if (dx * dx + dy * dy < 64) {
                return true;
            }
            dragMoved = true;

            // Select dragged item
            if (!draggedItem.inSelection) {
                mindMap.toggleSelection(draggedItem, true);

                // Reset selection mode
                if (multiSelectMode && mindMap.hasMultipleSelection()) {
                    multiSelectMode = false;
                }

                saveSelection();
            }

            // The undo entry opens only on actual movement, so a tap leaves no history.
            undoEntry = mindMap.beginNodeEdit();

            view.updateToolbarState();
            if (isLinkDrag || draggedType == ElementKind.NodeGroup) {
                mindMap.clearExtraSelection();
            }
        }
        // Once moved, detachChildren can no longer extend the selection.
        hasChildren = false;
        dropPoint.set(point);
        switch (draggedType) {
            case Node:
            case Image:
            case Text: {
                mindMap.beginBatch();
                ArrayList<DesignElement> filteredList = mindMap.filterSelection(EnumSet.of(draggedType));
                // Only a single dragged node goes through the snap engine. Each item's anchor moves
                // to the point minus its drag offset.
                if (draggedType == ElementKind.Node && filteredList.size() == 1) {
                    // Single node: snap the new anchor, then move by the difference
                    MindNode node = (MindNode) filteredList.get(0);
                    PointF offset = node.getDragOffset();
                    // Snapping works on the anchor. Example: point (200,120) with offset (70,30)
                    // asks for anchor (130,90); if that snaps to (128,90) and the anchor is at
                    // (120,80), the node moves by (8,10).
                    PointF anchor = view.getSnapEngine().snapPoint(
                            mindMap, node, point.x - offset.x, point.y - offset.y);
                    node.moveBy(anchor.x - node.getAnchor().x, anchor.y - node.getAnchor().y);
                    mindMap.markLayoutDirty();
                } else {
                    for (DesignElement child : filteredList) {
                        PointF offset = child.getDragOffset();
                        PointF pos = child.getAnchor();
                        // Example: point (200,120), offset (70,30) and anchor (120,80) give a move
                        // of (10,10), placing the anchor at (130,90).
                        child.moveBy(point.x - offset.x - pos.x, point.y - offset.y - pos.y);
                    }
                }
                MindNode dropTarget = null;
                if (draggedType == ElementKind.Node) {
                    // Check if hit a potential link target
                    dropTarget = mindMap.findDropParent((MindNode) draggedItem, savedSelection, point);
                    if (dropTarget == null) {
                        // Not over a link target: use normal drop targeting
                        mindMap.updateDropTarget((MindNode) draggedItem, savedSelection, point);
                    } else {
                        // Over a link target: don't offer insertion indicators
                        mindMap.getInsertionState().active = false;
                    }
                } else {
                    ContentItem contentItem = (ContentItem) draggedItem;
                    dropTarget = mindMap.findDropTarget(contentItem, point);
                    // A content item dragged over its own container gets setDragItem feedback;
                    // over any other node, or none, the drag-state indicator is turned off.
                    if (dropTarget != null && dropTarget == contentItem.getContainer()) {
                        mindMap.setDragItem(contentItem, point);
                    } else {
                        mindMap.getDragState().active = false;
                    }
                }
                mindMap.setHighlightedNode(dropTarget);
                // Guides are hidden while a drop target or insertion indicator is showing.
                if (dropTarget != null || mindMap.getInsertionState().active) {
                    view.getSnapEngine().clearGuides();
                }
                mindMap.endBatch();
                break;
            }
            case NodeGroup:
                // Move group children
                NodeGroupItem selectedGroup = mindMap.getSelectedGroup();
                if (selectedGroup != null) {
                    mindMap.beginBatch();
                    for (MindNode groupChild : selectedGroup.getChildren()) {
                        // Children with free layout are left in place.
                        if (!groupChild.hasFreeLayout()) {
                            PointF offset = groupChild.getDragOffset();
                            PointF pos = groupChild.getAnchor();
                            groupChild.moveBy(point.x - offset.x - pos.x, point.y - offset.y - pos.y);
                        }
                    }
                    mindMap.endBatch();
                }
                break;
            case ParentRelation:
            case CrossLink:
                if (isLinkDrag) {
                    linkDragged = true;
                    // The relation receives the raw pointer point, not an offset position.
                    mindMap.getSelectedRelation().startDrag(point);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
