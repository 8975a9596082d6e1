/*
 * Declares the operations a mind-map editing surface offers: selecting and deselecting elements;
 * starting, moving and ending drags; inline node editing and its commit or cancel; menus, modes
 * and layers; scroll and zoom state; and redraw requests. Because it extends
 * SnapController.SnapEngineHolder, every implementation must also satisfy that interface.
 */
package com.lanbevex.simplemind;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;

import unnamed.ScaleState;

public interface EditorView extends SnapController.SnapEngineHolder {
    void selectItem(DesignElement a_item_);
    void clearSelection();

    void startDrag(boolean a_duplicate_, PointF a_local_position_);

    void moveDrag(PointF a_local_position_);

    void showMenu(TreeNodeItem a_item_);

    MindMapEditor getMapEditor();

    void deselectItem(DesignElement a_item_);

    void endSelection();

    void setMindMap(MindMapEditor a_map_);

    boolean isEditing();

    void cancelEdit();

    void setMode(int a_mode_);

    void editNode(MindNode a_item_);

    void commitEdit();

    void setScrollState(ScaleState a_scroll_state_);

    Handler getHandler();

    void invalidateView();

    boolean isDragging();

    SelectionHandles getToolState();

    void setLayerMode(int a_mode_);

    void resetView();

    void applyStyle(MindNode a_node_, UndoHistory.HistoryEntry a_entry_);

    void updateDrag(boolean a_disable_elastic_move_a_, PointF a_local_position_);

    void finishGesture();

    boolean isReadOnly();

    void stopDrag();

    boolean isMultiSelect();

    void refresh();

    Path getPath();

    void resetGesture();

    void focusItem(DesignElement a_found_);

    void setEditorScrollState(ScaleState a_new_view_state_);

    void setMultipleSelectionMode(boolean a_mode_);

    void invalidate();

    void endUpdate();

    /**
     * It returns nothing, so any state it reports has to be written into the ScaleState the caller
     * passes in.
     */
    void getEditorScrollState(ScaleState a_scroll_state_);

    boolean isPresentingSlides();

    boolean requestFocus();
}
