/*
 * Builds the context popup for a selected relation in the map editor: the popup sits at the
 * element's anchor point, appears only for linked elements, and its actions depend on the editor's
 * current selection.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.EnumSet;

import unnamed.AlignmentIds;
import unnamed.NodeContextPopup;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class ContextMenuPopulator extends NodeContextPopup {

	public ContextMenuPopulator(MindMapEditorView mapView) {
		super(mapView);
	}
	@Override
	public RectF getNodeRect(DesignElement element) {
		PointF anchor = element.getAnchor();
		return new RectF(anchor.x - 1, anchor.y - 1, anchor.x + 1, anchor.y + 1);
	}

	@Override
	public boolean canShowFor(DesignElement element) {
		return element != null && element.isLinked();
	}

	@Override
	public void createContent() {
		// With no selected relation the popup gets no actions.
		DraggableElement relation = mapView.getMapEditor().getSelectedRelation();
		if (null != relation) {
			// These two actions are added for every selected relation; the next three depend on
			// the state of the selection.
			addAction(AlignmentIds.o8, ViewIds.f3, ResourceIds.v, true);
			addAction(AlignmentIds.b9, ViewIds.W4, ResourceIds.h6, true);
			boolean multi = mapView.getMapEditor().hasMultipleSelection();
			if (multi || relation.isDragging())
				addAction(AlignmentIds.g8, ViewIds.Z2, ResourceIds.A6, true);

			// Only when the selection contains a cross link
			if (mapView.getMapEditor().selectionContains(EnumSet.of(DesignElement.ElementKind.CrossLink)))
				addAction(AlignmentIds.l8, ViewIds.q, ResourceIds.b0, true);

			// This action appears only for a single selection, and it is disabled when the
			// relation has no topic or its topic is not movable.
			if (!multi) {
				MindNode node = relation.getTopic();
				boolean enabled = node != null && node.isMovable();
				addAction(AlignmentIds.w9, ViewIds.Q2, ResourceIds.l6, enabled);
			}
		}
	}
}
