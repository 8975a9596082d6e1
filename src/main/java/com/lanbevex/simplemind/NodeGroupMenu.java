/*
 * Builds the context menu for a selected node group, offering open and delete and, for a single
 * selection, z-order moves.
 */
package com.lanbevex.simplemind;

import unnamed.AlignmentIds;
import unnamed.NodeContextPopup;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class NodeGroupMenu extends NodeContextPopup {
    public NodeGroupMenu(MindMapEditorView a_editor_) {
        super(a_editor_);
    }

    @Override
    public boolean canShowFor(DesignElement a_element_) {
        // Null-safe: a missing element gets no menu.
        return a_element_ != null && a_element_.getKind() == DesignElement.ElementKind.NodeGroup;
    }

    @Override
    public void createContent() {
        NodeGroupItem item = mapView.getMapEditor().getSelectedGroup();
        if (item != null) {
            addAction(AlignmentIds.Options, ViewIds.menu_group_open, ResourceIds.Open, true);
            addAction(AlignmentIds.DeleteComponentsRecursive, ViewIds.GroupDelete, ResourceIds.DeleteLayer, true);
            int index = mapView.getMapEditor().getNodeGroups().indexOf(item);
            int count = mapView.getMapEditor().getNodeGroups().size();
            if (!mapView.getMapEditor().hasMultipleSelection()) {
                // Enables each z-order action from the group's list position. With 3 groups, index
                // 0 disables the first action and index 2 disables the second.
                addAction(AlignmentIds.MoveToFront, ViewIds.ZOrderIncrease, ResourceIds.ZOrderMoveUpHint, index > 0);
                addAction(AlignmentIds.MoveToBack, ViewIds.ZOrderDecrease, ResourceIds.ZOrderMoveDownHint, index < count - 1);
            }
        }
    }
}
