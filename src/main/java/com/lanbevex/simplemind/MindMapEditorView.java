/*
 * Turns touch, gesture, key and menu input into edits of the map held by the inherited mindMap
 * model, and loads, saves and presents the file entry behind it. A touch-down in onTouchEvent
 * chooses one path: a selection-handle drag, a move through dragController, a lasso through
 * selectionController, link mode (editingNode) or group mode (pendingNodeAction). Later move and
 * up events feed that same helper, and autoScrollRunnable repeats the feed while the finger rests
 * near an edge. clearSelection is the common reset that ends all of these transient states.
 * lifecycleState gates most work: initView leaves it Inactive, activate makes it Active and
 * closeMindMap makes it Passivated, and only Active lets input, saves and host menu updates
 * through.
 */
package com.lanbevex.simplemind;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;

import unnamed.AlignmentIds;
import unnamed.ContentItem;
import unnamed.MessageToaster;
import unnamed.NavigationRouter;
import unnamed.PopupController;
import unnamed.ResourceIds;
import unnamed.ScaleState;
import unnamed.SelectionController;
import unnamed.SelectionTracker;
import unnamed.SlideShowXmlStorage;
import unnamed.StringUtils;
import unnamed.ViewIds;

public class MindMapEditorView extends MindMapViewer implements EditorView, GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, EditorHooks.EditorCallbacks {
    /**
     * Shared by every instance. onItemAdded (opening a map) raises it from 0 to at least 1 on its
     * first call and runs its property checks only then, so they run once per process.
     */
    public static int trialLevel;
    /**
     * Moves the selection when an unmodified arrow key is pressed in onKeyDown; initView builds it
     * on the same model.
     */
    public SelectionNavigator keyNavigator;
    public SnapController snapEngine;
    /**
     * The file currently shown, or null when nothing is loaded. onItemAdded sets it and
     * onItemRemoved clears it; saving, auto-save, watermarking and link resolution all depend on
     * it.
     */
    public FileEntry loadedMindMapStorage;
    /**
     * True while the loaded entry asks for a watermark. updateWatermarkVisibility keeps it in step
     * and onDrawContent reads it.
     */
    public boolean showWatermark;
    /**
     * Wall-clock time in milliseconds at which getNextAutoSaveDelay next considers saving.
     * resetAutoSaveTimer puts it 180000 ms ahead, and closing or unloading sets it to 0.
     */
    public long autoSaveDeadline;
    /**
     * Inactive after initView, Active after activate, Passivated after closeMindMap. activate only
     * leaves Inactive, so activate never makes a passivated view Active again.
     */
    public EditorState lifecycleState;
    public PopupController popupController;
    /**
     * Event time of the previous confirmed single tap. onSingleTapConfirmed uses it to drop taps
     * that follow too closely.
     */
    public long lastTapTime;
    /**
     * Mirrors presentationMode once applyPresentationState has run; most editing paths check it
     * together with zoomedIn.
     */
    public boolean readOnly;
    /**
     * True when userScaleFactor is at least getMinZoom(). Below that threshold taps select but do
     * not drag, edit or create.
     */
    public boolean zoomedIn;
    public boolean presentationMode;
    /**
     * isReadOnly() captured when a pinch starts; onScaleEnd checks it before showing the zoom
     * hint.
     */
    public boolean readOnlyAtScaleBegin;
    /**
     * Nesting depth of cancelEdit/endUpdate pairs. While it is above zero, notifyStateChanged only
     * sets pendingRefresh.
     */
    public int touchDepth;
    /**
     * Set when touchDepth deferred a state change. The endUpdate that brings the depth back to
     * zero delivers it once.
     */
    public boolean pendingRefresh;
    public ItemList commandHistory;
    public SelectionTracker presentedSlide;
    public boolean presentingSlides;
    public SlideShowOptions.OptionsListener optionsListener;
    public SlidesNavigator slidesNavigator;
    /**
     * Set by onDoubleTap. onTouchEvent clears it before calling the superclass, so during the down
     * handling it is true only if onDoubleTap ran while that same event was being processed.
     */
    public boolean doubleTapPending;
    /**
     * Set when a single-finger down lands on empty space outside link and group mode.
     * onSingleTapConfirmed then clears the selection and resets it.
     */
    public boolean tapPending;
    /**
     * True while a touch that began on empty space, or with several fingers, is down; addDrawFlags
     * draws in simplified form meanwhile.
     */
    public boolean touchDownInEmptySpace;
    /**
     * Pointer count of the last touch event. onScroll pans whatever gesture is running when it is
     * above 1.
     */
    public int pointerCount;
    public Bitmap watermarkBitmap;
    /**
     * Pixels scrolled on each axis per 50 ms autoscroll tick. Each component is -autoScrollStep, 0
     * or autoScrollStep.
     */
    public Point autoScrollDelta;
    /**
     * Last position of the tracked pointer in view coordinates. The autoscroll runnable converts
     * it to world coordinates again on each tick, because the content moves under it.
     */
    public PointF touchPosition;
    public Runnable autoScrollRunnable;
    public boolean autoScrollActive;
    /**
     * Autoscroll step and edge margin in pixels: initView sets them to 20 dp and 40 dp, scaled by
     * the display density.
     */
    public int autoScrollStep;
    public int autoScrollMargin;
    /**
     * Source node of link mode, which beginNodeEdit starts. The next tap on a node creates a cross
     * link from it; null means the mode is off.
     */
    public MindNode editingNode;
    /**
     * Group whose membership is being edited, set by resetGesture. While it is non-null, each
     * tapped node is toggled in or out of it.
     */
    public NodeGroupItem pendingNodeAction;
    /**
     * Banner shown while link or group mode is on. It may be null; the modes still work, just
     * without feedback.
     */
    public ModeFeedback editorModeFeedback;
    /**
     * Toggled by setMultipleSelectionMode and reported by isDragging. It is passed to the lasso
     * and blocks indicator taps.
     */
    public boolean multipleSelectionMode;
    public ModeFeedback multipleSelectionFeedback;
    /**
     * Re-entry guard for clearSelection: a call made while one is already running returns at once.
     */
    public boolean resetting;
    /**
     * The app's package name with any trailing ".test" removed; updateEditorState compares it.
     */
    public String packageBaseName;
    public SelectionHandles gestureHandler;
    public MoveController dragController;
    public SelectionController selectionController;
    public TopicSelection redrawScheduler;
    /**
     * Tool chosen by setLayerMode, which decides how handleMenuCommand reads menu ids; None makes
     * it return false.
     */
    public EditorTool activeTool = EditorTool.None;
    /**
     * Id of the pointer that owns the current single-finger gesture, or -1 when none does. Up and
     * move events for other pointers are ignored.
     */
    public int activePointerId = -1;

    public MindMapEditorView(Context context) {
        super(context);
    }

    /**
     * Slide control the host supplies through setSlidesNavigator. During a slideshow, key presses
     * reach it through showNextSlide, showPreviousSlide and endPresentation, which do nothing
     * while it is null.
     */
    public interface SlidesNavigator {
        void nextSlide();

        void endSlideshow();

        void previousSlide();
    }

    /**
     * Banner used for link and group mode (editorModeFeedback) and for multiple selection mode
     * (multipleSelectionFeedback). Titles and subtitles are string resource ids.
     */
    public interface ModeFeedback {
        void show();

        void setSubtitle(int resId);

        void hide();

        void setTitle(int resId);
    }

    public static class ImageDropInformation {
    }

    /**
     * setLayerMode selects these with codes 5, 6, 9 and 10. ImageDropped is never assigned in this
     * class; under it, commands go to handleExtraCommand.
     */
    public enum EditorTool {
        None,
        CollapseExpand,
        AddSiblingTool,
        RotateTool,
        HideTool,
        ImageDropped
    }

    public enum EditorState {
        Inactive,
        Active,
        Passivated
    }

    /**
     * Starts or stops the 50 ms autoscroll loop, and only when the state actually changes. Both
     * paths zero the delta and remove any queued runnable first, so at most one runnable chain is
     * pending. While active, the runnable reposts itself.
     */
    private void setAutoScrollActive(boolean autoScrollActive) {
        if (this.autoScrollActive != autoScrollActive) {
            this.autoScrollActive = autoScrollActive;
            this.autoScrollDelta.set(0, 0);
            getHandler().removeCallbacks(this.autoScrollRunnable);
            if (this.autoScrollActive) {
                getHandler().postDelayed(this.autoScrollRunnable, 50L);
            }
        }
    }

    /**
     * addDrawFlags draws in simplified form while this flag is set, so only the switch back
     * to false needs a redraw at full detail.
     */
    private void setTouchDownInEmptySpace(boolean touchDownInEmptySpace) {
        if (this.touchDownInEmptySpace != touchDownInEmptySpace) {
            this.touchDownInEmptySpace = touchDownInEmptySpace;
            if (!this.touchDownInEmptySpace) {
                invalidate();
            }
        }
    }

    /**
     * The argument is not used. Any selection change redraws, moves the handles to the new
     * selection unless one is being dragged, and tells the host to refresh its menus unless the
     * map is locked.
     */
    @Override
    public void selectItem(DesignElement item) {
        invalidate();
        if (!this.gestureHandler.hasActiveHandle()) {
            this.gestureHandler.updateHandlePositions();
        }
        if (!this.mindMap.isLocked()) {
            notifyStateChanged();
        }
    }

    /**
     * Ends every transient interaction in one place: pending tap, move drag, handle drag, lasso,
     * autoscroll, link mode, group mode and the popup; it then re-evaluates handle enablement. The
     * resetting flag makes nested calls no-ops until the outer one finishes.
     */
    @Override
    public void clearSelection() {
        if (!this.resetting) {
            this.resetting = true;
            this.tapPending = false;
            this.dragController.reset();
            this.gestureHandler.endDrag();
            this.selectionController.clear();
            this.mindMap.notifySelectionWithFlag();
            setAutoScrollActive(false);
            this.autoScrollDelta.set(0, 0);
            clearEditingNode();
            clearPendingNodeAction();
            updateToolbarState();
            this.popupController.dismiss();
            this.resetting = false;
        }
    }

    /**
     * Adds the second hint line only when the map is editable and zoomed in. These are the same
     * conditions under which onTouchEvent lets a double tap on empty space create a topic.
     */
    @Override
    public String getNoContentMessage() {
        String message = getContext().getString(ResourceIds.B3);
        if (!this.readOnly && this.zoomedIn) {
            return message + "\n\n" + getContext().getString(ResourceIds.Q0);
        }
        return message;
    }

    /**
     * Enters link mode. Nothing happens while read-only, zoomed out, without a document, or while
     * isEditing() is true. clearSelection ends any earlier mode first. Only a selected node starts
     * the mode: it is recorded as editingNode, extra selection is dropped, and the node is
     * highlighted so onTouchEvent can link it to the next tapped node.
     */
    public void beginNodeEdit() {
        if (!this.readOnly && this.zoomedIn && getMapEditor().getHasDocument() && !isEditing()) {
            clearSelection();
            this.editingNode = this.mindMap.getSelectedNode();
            if (this.editingNode != null) {
                this.mindMap.clearExtraSelection();
                updateToolbarState();
                this.mindMap.setHighlightedNode(this.editingNode);
                if (this.editorModeFeedback != null) {
                    this.editorModeFeedback.setTitle(ResourceIds.b);
                    this.editorModeFeedback.setSubtitle(ResourceIds.s0);
                    this.editorModeFeedback.show();
                }
            }
        }
    }

    public ItemList getCommandHistory() {
        return this.commandHistory;
    }

    /**
     * Returns null when the model holds no document, so callers treat an empty editor as having no
     * map.
     */
    @Override
    public MindMapEditor getMindMap() {
        if (this.mindMap.getHasDocument()) {
            return this.mindMap;
        }
        return null;
    }

    /**
     * Installs this view as the global EditorHooks callback before loading the document manager's
     * current document, so any callbacks raised while loading already reach this view.
     */
    public void attachCallbacks() {
        EditorHooks.defaultHooks = this;
        onItemAdded(DocumentManager.getInstance().getCurrentDocument());
    }

    /**
     * Highlights the node that the dragged end of the selected relation would attach to.
     * draggingEnd picks which end is being replaced: the topic end or the source end. A cross link
     * accepts any target that canDropOn approves. A parent relation can only move its topic end,
     * and only onto a node for which isNotInSubtree holds and which is not the relation's source
     * topic. Any other case clears the highlight.
     */
    @Override
    public void startDrag(boolean draggingEnd, PointF touchPosition) {
        invalidate();
        MindNode node = null;
        DraggableElement selectedLink = this.mindMap.getSelectedRelation();
        if (selectedLink != null) {
            MindNode currentNode = draggingEnd ? selectedLink.getTopic() : selectedLink.getSourceTopic();
            MindNode targetNode = this.mindMap.findNodeAt(touchPosition, currentNode);
            if (targetNode != null) {
                switch (selectedLink.getKind()) {
                    case CrossLink:
                        if (this.mindMap.canDropOn(currentNode, targetNode, false)) {
                            node = targetNode;
                            break;
                        }
                        break;
                    case ParentRelation:
                        if (draggingEnd && currentNode.isNotInSubtree(targetNode) && targetNode != selectedLink.getSourceTopic()) {
                            node = targetNode;
                            break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // targetNode is null here, so an empty spot under the finger clears the highlight.
                node = targetNode;
            }
        }
        this.mindMap.setHighlightedNode(node);
    }

    /**
     * Commits the relation drag. A cross link is relinked with the target replacing the moved end:
     * the topic-end drag passes (target, current) and the source-end drag passes (current,
     * target). A parent relation that passes the same checks as in startDrag opens an undo group
     * labelled from w6. It then moves currentNode under the target and expands the target so the
     * moved node is shown. Rejected targets change nothing.
     */
    @Override
    public void updateDrag(boolean draggingEnd, PointF touchPosition) {
        invalidate();
        DraggableElement selectedLink = this.mindMap.getSelectedRelation();
        if (selectedLink != null) {
            MindNode currentNode = draggingEnd ? selectedLink.getTopic() : selectedLink.getSourceTopic();
            MindNode targetNode = this.mindMap.findNodeAt(touchPosition, currentNode);
            if (targetNode != null) {
                switch (selectedLink.getKind()) {
                    case CrossLink:
                        if (draggingEnd) {
                            this.mindMap.relinkNode((CrossLinkConnection) selectedLink, targetNode, currentNode);
                            return;
                        }
                        this.mindMap.relinkNode((CrossLinkConnection) selectedLink, currentNode, targetNode);
                        break;
                    case ParentRelation:
                        if (draggingEnd && currentNode.isNotInSubtree(targetNode) && targetNode != selectedLink.getSourceTopic()) {
                            this.mindMap.startUndoGroup(getContext().getString(ResourceIds.w6));
                            currentNode.setParent(targetNode);
                            targetNode.setCollapsed(false);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Ends a drag that started from the selected node. Released on another node, it creates a
     * cross link and selects it when createLink returns one. Released on empty space, it adds a
     * child there. Releasing on the node itself, or with no node selected, does nothing.
     */
    @Override
    public void moveDrag(PointF touchPosition) {
        invalidate();
        MindNode sourceNode = this.mindMap.getSelectedNode();
        MindNode destinationNode = this.mindMap.findNodeAt(touchPosition, null);
        if (sourceNode != null && destinationNode != sourceNode) {
            if (destinationNode != null) {
                CrossLinkConnection newLink = this.mindMap.createLink(sourceNode, destinationNode);
                if (newLink != null) {
                    this.mindMap.setSelectedItem(newLink);
                    return;
                }
                return;
            }
            this.mindMap.addChildNodeAt(touchPosition);
        }
    }

    /**
     * Leaves group mode if the primary selection is no longer the group being edited. It then
     * refreshes the handles (unless one is held), handle enablement and the host menus.
     */
    @Override
    public void endSelection() {
        if (hasPendingNodeAction() && this.mindMap.getPrimarySelection() != this.pendingNodeAction) {
            clearPendingNodeAction();
        }
        invalidate();
        if (!this.gestureHandler.hasActiveHandle()) {
            this.gestureHandler.updateHandlePositions();
        }
        updateToolbarState();
        notifyStateChanged();
    }

    /**
     * Forgets the tracked pointer, so later move and up events of the aborted gesture are ignored.
     */
    @Override
    public void abortGestures() {
        this.activePointerId = -1;
        super.abortGestures();
    }

    /**
     * Selection handles are enabled only when all of these hold: something is selected, the view
     * is Active, no slideshow is running, no move is in progress, a document is loaded, zoom is at
     * or above getMinZoom(), and link mode is off.
     */
    public void updateToolbarState() {
        boolean hasSelection = this.mindMap.getSelectedType() != DesignElement.ElementKind.Nothing;
        this.gestureHandler.setEnabled(hasSelection && isInteractive() && !this.presentingSlides && !this.dragController.isMoved()
                && this.mindMap.getHasDocument() && this.userScaleFactor >= getMinZoom() && this.editingNode == null);
    }

    /**
     * Read-only maps get only the one shared entry. Multiple selection hides one entry, and three
     * more entries appear only while the host is editing. Six buttons carry the ids for which
     * ImageContextMenu.onClick opens a submenu; a3 (the read-only entry), W4 (also in the relation
     * popup) and T3 (also run by an icon tap) go to the activity as commands.
     */
    public void buildContextMenu(ImageContextMenu menu) {
        if (!this.readOnly) {
            menu.addAction(AlignmentIds.o8, ViewIds.link_menu_button, ResourceIds.v, true);
            menu.addAction(AlignmentIds.n8, ViewIds.shape_command, ResourceIds.m6, true);
        }
        menu.addAction(AlignmentIds.j8, ViewIds.a3, ResourceIds.q, true);
        if (!this.readOnly) {
            if (!this.mindMap.hasMultipleSelection()) {
                menu.addAction(AlignmentIds.d9, ViewIds.crop_command, ResourceIds.N, true);
            }
            menu.addAction(AlignmentIds.b9, ViewIds.W4, ResourceIds.h6, true);
            menu.addAction(AlignmentIds.s9, ViewIds.T3, ResourceIds.S, true);
            if (isEditing()) {
                menu.addAction(AlignmentIds.q9, ViewIds.size_menu_button, ResourceIds.X, true);
                menu.addAction(AlignmentIds.B8, ViewIds.edit_menu_button, ResourceIds.W, true);
                menu.addAction(AlignmentIds.E8, ViewIds.arrange_menu_button, ResourceIds.G, true);
            }
        }
    }

    /**
     * Multi-select is offered only while zoomed in, not presenting slides, and Active.
     */
    @Override
    public boolean isMultiSelect() {
        return this.zoomedIn && !this.presentingSlides && isInteractive();
    }

    /**
     * A change to the entry may switch the watermark on or off.
     */
    @Override
    public void onChanged(FileEntry entry) {
        updateWatermarkVisibility();
    }

    /**
     * Returns true only when the affected nodes and the selected nodes form the same set, judged
     * by contains and removeAll. Example: selected {A, B} with affected {A, B} gives true.
     * Affected {A} leaves B after the removal and gives false. Affected {A, C} fails the loop on
     * C. An empty selection returns false at once.
     */
    public final boolean requiresRemoveConfirmation() {
        ArrayList<MindNode> selectedNodes = this.mindMap.getSelectedNodes();
        if (selectedNodes.size() == 0) {
            return false;
        }
        ArrayList<MindNode> affectedNodes = this.mindMap.getAffectedNodes();
        int size = affectedNodes.size();
        int index = 0;
        while (index < size) {
            MindNode node = affectedNodes.get(index);
            index++;
            if (!selectedNodes.contains(node)) {
                return false;
            }
        }
        selectedNodes.removeAll(this.mindMap.getAffectedNodes());
        return selectedNodes.size() == 0;
    }

    /**
     * Drops the extra selection and hands command i3 to the activity. onKeyDown reaches this with
     * Ctrl and key code 42 when a node is selected.
     */
    @Override
    public void finishGesture() {
        this.mindMap.clearExtraSelection();
        ((MindMapEditorActivity) getContext()).onCommandSelected(ViewIds.i3);
    }

    /**
     * Captures the scroll offset and scale. enabled is always set, so setEditorScrollState
     * restores the offset as well as the scale.
     */
    @Override
    public void getEditorScrollState(ScaleState scaleState) {
        scaleState.enabled = true;
        scaleState.offset.x = getScrollX();
        scaleState.offset.y = getScrollY();
        scaleState.scale = this.userScaleFactor;
    }

    /**
     * Always null in this class.
     */
    public ImageDropInformation getImageDropInformation() {
        return null;
    }

    public FileEntry getLoadedMindMapStorage() {
        return this.loadedMindMapStorage;
    }

    public PopupController getPopupController() {
        return this.popupController;
    }

    @Override
    public SnapController getSnapEngine() {
        return this.snapEngine;
    }

    public TopicSelection getRedrawScheduler() {
        return this.redrawScheduler;
    }

    /**
     * Tears the editor down in an order that matters. The global hooks are replaced first, so
     * later callbacks through them no longer reach this view. lifecycleState becomes Passivated
     * before onItemRemoved, so that method skips notifyHostBack. The model is then detached and
     * cleared inside a command history batch, the popup is released and the slideshow options
     * listener is unregistered. Because activate only leaves Inactive, this state is final.
     */
    public void closeMindMap() {
        EditorHooks.defaultHooks = new EditorHooks.NullEditorHooks();
        this.lifecycleState = EditorState.Passivated;
        onItemRemoved(null);
        this.autoSaveDeadline = 0L;
        this.mindMap.setCanvas(null);
        this.mindMap.detachFromView();
        this.commandHistory.beginBatch();
        this.mindMap.clearAll();
        this.commandHistory.endBatch();
        this.popupController.release();
        SlideShowOptions.OptionsListener listener = this.optionsListener;
        if (listener != null) {
            SlideShowOptions.removeListener(listener);
            this.optionsListener = null;
        }
    }

    @Override
    public Path getPath() {
        return this.selectionController.getSelectionPath();
    }

    @Override
    public SelectionHandles getToolState() {
        return this.gestureHandler;
    }

    public SelectionTracker getPresentedSlide() {
        return this.presentedSlide;
    }

    /**
     * Saves only for a loaded file in the Active state. clearSelection runs first, so any drag,
     * lasso or mode ends before writing. The file is written only if it is editable and modified.
     * Afterwards unsavedChanges and contentVisible are both cleared and the auto-save deadline
     * restarts 180 s ahead.
     */
    @Override
    public void setSaveMode(EditorHooks.EditorCallbacks.SaveMode saveMode) {
        if (this.loadedMindMapStorage != null && this.lifecycleState == EditorState.Active) {
            clearSelection();
            if (!this.readOnly && this.mindMap.isModified()) {
                this.loadedMindMapStorage.render(this.mindMap, this.commandHistory, saveMode);
                this.mindMap.unsavedChanges = this.mindMap.contentVisible = false;
                resetAutoSaveTimer();
            }
        }
    }

    /**
     * Loads entry into the model; a null or unavailable entry clears the view through
     * onItemRemoved instead. Pointer tracking, gestures and selection are reset first, and the
     * host is asked to activate the editor.
     */
    @Override
    public void onItemAdded(FileEntry entry) {
        this.activePointerId = -1;
        cancelGestures();
        clearSelection();
        notifyHostBack();
        // Each of the three checks below that passes adds one, so trialLevel ends between 1 and 4.
        if (trialLevel == 0) {
            trialLevel = 1;
            String propName = StringUtils.decode("eoward.h", new int[]{5, 2, 7, 8, 4, 5, 6, 3, 4, 5, 1});
            if (!StringUtils.isEmpty(lookupSystemProperty(propName)) && propName.contains(StringUtils.decode("ilsfhodg", new int[]{8, 6, 2, 7, 4, 1, 3, 5}))) {
                trialLevel++;
            }
            String propValue2 = lookupSystemProperty(StringUtils.decode("rumoeqlk.n", new int[]{1, 4, 9, 8, 5, 1, 10, 5, 7, 9, 6, 5, 3, 2}));
            if (!StringUtils.isEmpty(propValue2)) {
                // Integer.getInteger reads the Java system property named by propValue2 and falls
                // back to 0 when it is missing or not an integer, so only a non-zero integer
                // counts.
                Integer attemptCount = Integer.getInteger(propValue2, 0);
                if (attemptCount != null && attemptCount.intValue() != 0) {
                    trialLevel++;
                }
            }
            if (StringUtils.matches(lookupSystemProperty(StringUtils.decode("u.elomctrdp", new int[]{9, 5, 2, 11, 9, 5, 10, 1, 7, 8, 2, 6, 5, 10, 3, 4})), "sdk")) {
                trialLevel++;
            }
        }
        // An entry that reports itself unavailable is handled exactly like null.
        if (entry != null && !entry.isAvailable()) {
            entry = null;
        }
        this.loadedMindMapStorage = entry;
        if (entry != null) {
            // The model's host is switched to the entry's content before reading; onItemRemoved
            // switches it back to the app cache.
            this.mindMap.setHost(entry.getContent());
            try {
                InputStream inputStream = entry.openStream();
                try {
                    // The map and its slide shows are read inside one command history batch.
                    // endBatch sits in a finally block, so a failed read never leaves the batch
                    // open.
                    this.commandHistory.beginBatch();
                    try {
                        this.mindMap.openStream(inputStream, entry.getPath(), MindMapEditor.FileType.SimpleMindX, ExtractionHandler.OverwriteMode.Extract);
                        // A revision of -1 after parsing counts as a failed read and is raised
                        // with message x1, which the catch below reports.
                        if (this.mindMap.getFileInfo().revision == -1) {
                            throw new Exception(getResources().getString(ResourceIds.x1));
                        }
                        // Slide show data is optional: openRemoteStream may return null. The
                        // stream is closed even if parsing fails.
                        InputStream slideStream = entry.openRemoteStream();
                        if (slideStream != null) {
                            try {
                                SlideShowXmlStorage.readSlideShows(this.commandHistory, slideStream);
                            } finally {
                                slideStream.close();
                            }
                        }
                    } finally {
                        this.commandHistory.endBatch();
                    }
                    // Centering is skipped while the view is not Active.
                    if (this.lifecycleState == EditorState.Active) {
                        centerOnContent();
                    }
                } finally {
                    inputStream.close();
                }
            } catch (Exception ex) {
                // Any failure unloads through onItemRemoved, which also nulls
                // loadedMindMapStorage, and shows the exception message. The timer below is then
                // skipped, but the watermark refresh and onStorageLoaded still run.
                ex.printStackTrace();
                onItemRemoved(this.loadedMindMapStorage);
                MessageToaster.makeText(getContext(), ex.getLocalizedMessage(), 1).show();
            }
            if (this.loadedMindMapStorage != null) {
                resetAutoSaveTimer();
            }
            updateWatermarkVisibility();
            onStorageLoaded();
            return;
        }
        onItemRemoved(null);
    }

    /**
     * Builds a string from 1-based positions in source, one character per index. Example: source
     * "abc" with indices {3, 1, 1} gives "caa". An index of 0 or above source.length() throws
     * StringIndexOutOfBoundsException.
     */
    public final String decodeString(String source, int[] indices) {
        StringBuilder result = new StringBuilder(indices.length);
        for (int index : indices) {
            result.append(source.charAt(index - 1));
        }
        return result.toString();
    }

    /**
     * Finds a public get(String) method by reflection on a class whose name comes from
     * StringUtils.decode, and invokes it on propertyName with the Class object as receiver; for a
     * static method, invoke ignores the receiver. Any exception, including a missing class or
     * method, yields null.
     */
    public static String lookupSystemProperty(String propertyName) {
        try {
            Class<?> propsClass = Class.forName(StringUtils.decode("y.otmirsSedanPp", new int[]{12, 13, 11, 7, 3, 6, 11, 2, 3, 8, 2, 9, 1, 8, 4, 10, 5, 14, 7, 3, 15, 10, 7, 4, 6, 10, 8}));
            Method getMethod = propsClass.getMethod("get", String.class);
            return (String) getMethod.invoke(propsClass, propertyName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a menu id according to activeTool. The result tells the caller whether the id was
     * consumed.
     */
    public boolean handleMenuCommand(int commandId) {
        boolean result = false;
        switch (this.activeTool) {
            case CollapseExpand:
                // applyFoldAction is called even when no id matched, with FoldAction.None, and the
                // method then returns false.
                MindMapEditor.FoldAction action = MindMapEditor.FoldAction.None;
                if (commandId == ViewIds.P) {
                    action = MindMapEditor.FoldAction.CollapseChildren;
                } else if (commandId == ViewIds.Q) {
                    action = MindMapEditor.FoldAction.FullCollapse;
                } else if (commandId == ViewIds.z0) {
                    action = MindMapEditor.FoldAction.ExpandChildren;
                } else if (commandId == ViewIds.A0) {
                    action = MindMapEditor.FoldAction.FullExpand;
                }
                getMapEditor().applyFoldAction(action);
                return action != MindMapEditor.FoldAction.None;
            case AddSiblingTool:
                // The handles move and the view redraws only when one of the two ids matched.
                if (commandId == ViewIds.c) {
                    getMapEditor().addSiblingBelow();
                    result = true;
                } else if (commandId == ViewIds.i) {
                    getMapEditor().moveNodeEarlier();
                    result = true;
                }
                if (result) {
                    this.gestureHandler.updateHandlePositions();
                    invalidate();
                }
                return result;
            case RotateTool:
                // Rotation angles are in radians: -π/2, π/2 and π. Ids j1 and k1 mirror with true
                // and false respectively; any other id returns false.
                if (commandId == ViewIds.R4) {
                    this.mindMap.arrangeSubtrees(-1.5707964f);
                    return true;
                } else if (commandId == ViewIds.Q4) {
                    this.mindMap.arrangeSubtrees(1.5707964f);
                    return true;
                } else if (commandId == ViewIds.P4) {
                    this.mindMap.arrangeSubtrees(3.1415927f);
                    return true;
                } else if (commandId == ViewIds.j1) {
                    this.mindMap.mirrorNodes(true);
                    return true;
                } else if (commandId != ViewIds.k1) {
                    return false;
                } else {
                    this.mindMap.mirrorNodes(false);
                    return true;
                }
            case HideTool:
                // Under HideTool every id returns true, including ids that match none of the
                // branches.
                if (commandId == ViewIds.s1) {
                    this.mindMap.hideSelectedNodes();
                } else if (commandId == ViewIds.q1) {
                    this.mindMap.foldSelectedNodes();
                } else if (commandId == ViewIds.r1) {
                    this.mindMap.foldSiblings();
                } else if (commandId == ViewIds.V4) {
                    this.mindMap.foldSelectionAndSelectLast();
                } else if (commandId == ViewIds.T4) {
                    this.mindMap.expandNodes();
                } else if (commandId == ViewIds.U4) {
                    this.mindMap.expandSelectedNodes();
                }
                return true;
            case ImageDropped:
                return handleExtraCommand(commandId);
            default:
                return false;
        }
    }

    /**
     * Receives commands under EditorTool.ImageDropped; consumes nothing in this class.
     */
    public boolean handleExtraCommand(int commandId) {
        return false;
    }

    /**
     * Reports whether link or group mode is on with a feedback banner attached. If so, it ends the
     * mode through clearSelection as a side effect, so an immediate second call returns false.
     */
    public boolean hasEditingOrPending() {
        boolean pendingAction = (this.editingNode != null || this.pendingNodeAction != null) && this.editorModeFeedback != null;
        if (pendingAction) {
            clearSelection();
        }
        return pendingAction;
    }

    public final boolean hasPendingNodeAction() {
        return this.pendingNodeAction != null;
    }

    /**
     * Only the Active state counts as interactive. Touch, trackball and key input test this, and
     * notifyStateChanged checks the same state directly.
     */
    @Override
    public boolean isInteractive() {
        return this.lifecycleState == EditorState.Active;
    }

    /**
     * Reports unsaved changes only for a loaded, editable file in the Active state, which are the
     * same conditions setSaveMode() needs before it writes.
     */
    @Override
    public boolean isModified() {
        return this.loadedMindMapStorage != null && this.mindMap.isModified() && !this.readOnly && isInteractive();
    }

    /**
     * Returns multipleSelectionMode as it stands.
     */
    @Override
    public boolean isDragging() {
        return this.multipleSelectionMode;
    }

    public boolean isPresentingSlides() {
        return this.presentingSlides;
    }

    public EditorTool getActiveTool() {
        return this.activeTool;
    }

    /**
     * Clears the editor back to an empty map; entry is not read. The host is asked to activate the
     * editor unless the view is Passivated. The model's host returns to the shared app cache and
     * the scroll resets to the origin. Pointer tracking and the auto-save deadline are cleared,
     * and the model is emptied inside one command history batch.
     */
    @Override
    public void onItemRemoved(FileEntry entry) {
        cancelGestures();
        clearSelection();
        if (this.lifecycleState != EditorState.Passivated) {
            notifyHostBack();
        }
        this.mindMap.setHost(ImageCache.getAppCache());
        this.loadedMindMapStorage = null;
        scrollTo(0, 0);
        this.activePointerId = -1;
        this.autoSaveDeadline = 0L;
        this.commandHistory.beginBatch();
        this.mindMap.clearAll();
        this.commandHistory.endBatch();
        updateWatermarkVisibility();
    }

    /**
     * Called after onItemAdded handles a non-null entry, whether or not the load succeeded; empty
     * here.
     */
    public void onStorageLoaded() {
    }

    @Override
    public void refresh() {
        invalidate();
    }

    /**
     * After the model is rebuilt, endSelection brings handles, group mode and host menus in line
     * with the new selection.
     */
    @Override
    public void refreshModel() {
        super.refreshModel();
        endSelection();
    }

    /**
     * Opens the menu for the selected kind by constructing its builder; the result is discarded,
     * so the constructor does the work. Nodes get ImageContextMenu in every state. Images, text,
     * relations and groups get theirs only when editable and isEditing() is false.
     */
    @Override
    public void resetView() {
        switch (this.mindMap.getSelectedType()) {
            case Node:
                new ImageContextMenu(this);
                return;
            case Image:
                if (!this.readOnly && !isEditing()) {
                    new ImageToolbarBuilder(this);
                    return;
                }
                return;
            case Text:
                if (!this.readOnly && !isEditing()) {
                    new ItemMenuState(this);
                    return;
                }
                return;
            case CrossLink:
            case ParentRelation:
                if (!this.readOnly && !isEditing()) {
                    new ContextMenuPopulator(this);
                    return;
                }
                return;
            case NodeGroup:
                if (!this.readOnly && !isEditing()) {
                    new NodeGroupMenu(this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Showing the tools stops a running drag; hiding them recenters the content.
     */
    public void setToolsVisible(boolean visible) {
        if (visible) {
            stopDrag();
        } else {
            centerOnContent();
        }
    }

    /**
     * Delegates to the activity's desktop mode. Several menus and indicator actions are gated on
     * it.
     */
    @Override
    public boolean isEditing() {
        return ((MindMapEditorActivity) getContext()).isDesktopMode();
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Every zoom change re-evaluates zoomedIn, and with it what taps may do.
     */
    @Override
    public void onScaleChanged() {
        applyPresentationState();
    }

    /**
     * The zoom threshold from StyleManager. At or above it the view is zoomedIn and editing
     * gestures are allowed; below it taps only select.
     */
    public static float getMinZoom() {
        return StyleManager.getInstance().getReadOnlyScaleFactor();
    }

    /**
     * readOnly follows presentationMode and zoomedIn follows the threshold. Handles, redraw and
     * host notification happen only when one of them changes. Example: with a threshold of 0.5, a
     * scale of 0.5 gives zoomedIn true and 0.49 gives false.
     */
    public final void applyPresentationState() {
        boolean newReadOnly = this.presentationMode;
        boolean newZoomedIn = this.userScaleFactor >= getMinZoom();
        if (this.readOnly != newReadOnly || this.zoomedIn != newZoomedIn) {
            this.readOnly = newReadOnly;
            this.zoomedIn = newZoomedIn;
            this.gestureHandler.updateHandlePositions();
            invalidate();
            notifyStateChanged();
        }
    }

    /**
     * Acts only when editable, zoomed in and given a node. The non-short-circuit & evaluates both
     * fields, which has no side effect. A node whose roll-up indicator is a checkbox cycles it in
     * place. Any other indicator selects the node and sends command Z3 to the activity. Returns
     * whether it acted.
     */
    public final boolean toggleCheckbox(MindNode node) {
        boolean processed = ((!this.readOnly) & this.zoomedIn) && node != null;
        if (processed) {
            MindNode.IndicatorType type = node.getRollUpState();
            if (type == MindNode.IndicatorType.Checkbox) {
                this.mindMap.cycleCheckboxOfNode(node);
            } else {
                this.mindMap.setSelectedItem(node);
                ((MindMapEditorActivity) getContext()).onCommandSelected(ViewIds.Z3);
            }
        }
        return processed;
    }

    /**
     * Voice memo taps are not handled in this class, so handleIndicatorTap falls back to normal
     * tap handling.
     */
    public boolean handleVoiceMemoClick(MindNode node) {
        return false;
    }

    /**
     * Opens the link attached to node, selecting the node first. Returns false only for a null
     * node or a node without a link, so a tap on a linked node is always consumed; where opening
     * fails, LinkTypeDialog explains why. An unresolved link skips the switch and shows string W0
     * for URL links or Y0 otherwise.
     */
    public final boolean handleLinkClick(MindNode node) {
        if (node == null) {
            return false;
        }
        MapSource selectedLinkSource = node.getLink();
        if (selectedLinkSource == null) {
            return false;
        }
        this.mindMap.setSelectedItem(node);
        boolean valid = selectedLinkSource.isResolved();
        boolean linkOpened = false;
        String linkPath = null;
        if (valid) {
            // Each case either finishes on its own, sets linkOpened, or sets linkPath to the
            // message the dialog below will show.
            switch (selectedLinkSource.getSourceType()) {
                case UrlLink:
                    // The navigation router gets the first chance at the URL and openUri is the
                    // fallback; the tap is consumed either way.
                    if (!NavigationRouter.getInstance().handleUrl(selectedLinkSource.getTextValue(), (Activity) getContext())) {
                        MainApplication.openUri(selectedLinkSource.getTextValue(), getContext());
                    }
                    return true;
                case LocalMap:
                    // A local link to the file already open, with no description to jump to, shows
                    // message X0 instead of reopening it. Otherwise the text value goes to
                    // openByGuid, and its result decides whether the dialog appears.
                    if (this.loadedMindMapStorage != null && this.loadedMindMapStorage.getPath().equals(selectedLinkSource.getTextValue()) && !selectedLinkSource.hasDescription()) {
                        linkPath = getResources().getString(ResourceIds.X0);
                        break;
                    }
                    linkOpened = DocumentManager.getInstance().openByGuid(selectedLinkSource.getTextValue(), selectedLinkSource.getDescription());
                    break;
                case CloudDocument:
                case CloudMap: {
                    // Cloud links need a loaded, non-temporary file to resolve against; without
                    // one the dialog shows V0.
                    if (this.loadedMindMapStorage != null && !this.loadedMindMapStorage.isTemporary()) {
                        if (selectedLinkSource.getSourceType() == MapSource.SourceType.CloudDocument) {
                            // A cloud key, when present, is imported directly. Otherwise the text
                            // is resolved relative to the loaded file; an empty text ends the tap
                            // with nothing opened and no dialog.
                            if (selectedLinkSource.hasCloudKey()) {
                                this.loadedMindMapStorage.getStorage().importFile(selectedLinkSource.getCloudKey(), getContext(), false);
                                linkOpened = valid;
                                break;
                            }
                            String relativePath = selectedLinkSource.getTextValue();
                            if (StringUtils.isEmpty(relativePath)) {
                                return true;
                            }
                            String localPath = this.loadedMindMapStorage.resolvePath(relativePath);
                            // Strip any page anchor or query that follows a PDF file name
                            int posRn = localPath.toLowerCase().indexOf(".pdf#");
                            if (posRn == -1) {
                                posRn = localPath.toLowerCase().indexOf(".pdf?");
                            }
                            // Example: "docs/a.PDF#page=3" finds ".pdf#" at 6 in the lower-cased
                            // copy, and substring(0, 10) keeps "docs/a.PDF" in its original case.
                            if (posRn >= 0) {
                                localPath = localPath.substring(0, posRn + 4);
                            }
                            this.loadedMindMapStorage.getStorage().importFile(localPath, getContext(), false);
                            linkOpened = valid;
                            break;
                        }
                        // A cloud map link resolves to its cloud key, or to a path relative to the
                        // loaded file. If that is the loaded file itself, a description jumps
                        // within it via loadDocument, and a missing description shows X0. Any
                        // other target opens through openDocument.
                        String localPath;
                        if (selectedLinkSource.hasCloudKey()) {
                            localPath = selectedLinkSource.getCloudKey();
                        } else {
                            localPath = this.loadedMindMapStorage.resolvePath(selectedLinkSource.getTextValue());
                        }
                        if (this.loadedMindMapStorage.matchesPath(this.loadedMindMapStorage.getStorage(), localPath)) {
                            if (!selectedLinkSource.hasDescription()) {
                                linkPath = getResources().getString(ResourceIds.X0);
                                break;
                            }
                            DocumentManager.getInstance().loadDocument(this.loadedMindMapStorage.getStorage(), this.loadedMindMapStorage.getPath(), selectedLinkSource.getDescription());
                            return true;
                        }
                        DocumentManager.getInstance().openDocument(this.loadedMindMapStorage.getStorageLocation(), localPath, selectedLinkSource.getDescription());
                        linkOpened = valid;
                        break;
                    }
                    linkPath = getResources().getString(ResourceIds.V0);
                    break;
                }
                // Contact links go to the activity. Any other resolved type counts as opened, with
                // no action here.
                case PhoneContact:
                case EmailContact:
                    ((MindMapEditorActivity) getContext()).openContact(selectedLinkSource);
                    linkOpened = valid;
                    break;
                default:
                    linkOpened = valid;
                    break;
            }
        }
        // Unless the link opened, the dialog shows the message chosen above; if none was chosen,
        // it shows W0 for URL links and Y0 for others.
        if (!linkOpened) {
            if (linkPath == null) {
                int resId = selectedLinkSource.getSourceType() == MapSource.SourceType.UrlLink ? ResourceIds.W0 : ResourceIds.Y0;
                linkPath = getResources().getString(resId);
            }
            FragmentManager fragmentManager = ((MindMapEditorActivity) getContext()).getFragmentManager();
            LinkTypeDialog.newInstance(linkPath, selectedLinkSource.getSourceType()).show(fragmentManager, "");
        }
        return true;
    }

    /**
     * Acts only when editable, zoomed in and given a node. A node with a locked date returns
     * false, so the tap continues as ordinary touch handling. Otherwise the node is selected and
     * command a4 goes to the activity.
     */
    public boolean handleDateClick(MindNode node) {
        boolean processed = ((!this.readOnly) & this.zoomedIn) && node != null;
        if (processed) {
            if (node.isDateLocked()) {
                return false;
            }
            this.mindMap.setSelectedItem(node);
            ((MindMapEditorActivity) getContext()).onCommandSelected(ViewIds.a4);
        }
        return processed;
    }

    /**
     * Same gate as for dates. Selects the node and sends command T3, the same id the context menu
     * uses.
     */
    public boolean handleIconClick(MindNode node) {
        boolean processed = ((!this.readOnly) & this.zoomedIn) && node != null;
        if (processed) {
            this.mindMap.setSelectedItem(node);
            ((MindMapEditorActivity) getContext()).onCommandSelected(ViewIds.T3);
        }
        return processed;
    }

    /**
     * Routes a tap on a node's indicator area to its handler. Only nodes qualify, and only while
     * zoom is at least getMinZoom() and multiple selection mode is off. While isEditing() is true,
     * checkbox, voice memo and date taps are ignored, but link and icon taps still work. A handled
     * tap cancels the inherited gestures and returns true, which makes onTouchEvent stop before
     * selecting or dragging.
     */
    public final boolean handleIndicatorTap(DesignElement item, PointF touchPosition) {
        boolean editing = isEditing();
        if (!(this.userScaleFactor < getMinZoom()) && !isDragging()) {
            if (item.getKind() != DesignElement.ElementKind.Node) {
                return false;
            }
            MindNode node = (MindNode) item;
            boolean handled;
            switch (node.hitTest(touchPosition)) {
                case Checkbox:
                    handled = !editing && toggleCheckbox(node);
                    break;
                case Link:
                    handled = handleLinkClick(node);
                    break;
                case VoiceMemo:
                    handled = !editing && handleVoiceMemoClick(node);
                    break;
                case Icon:
                    handled = handleIconClick(node);
                    break;
                case Date:
                    handled = !editing && handleDateClick(node);
                    break;
                default:
                    handled = false;
                    break;
            }
            if (!handled) {
                return false;
            }
            cancelGestures();
            return true;
        }
        return false;
    }

    /**
     * Ends link mode and links editingNode to node; tapping the source node itself just ends the
     * mode. Returns true whenever link mode was on, even when createLink returns null and nothing
     * gets selected, so the touch is consumed.
     */
    public final boolean linkEditingNodeTo(MindNode node) {
        MindNode sourceNode = this.editingNode;
        if (sourceNode == null) {
            return false;
        }
        clearEditingNode();
        if (sourceNode == node) {
            return true;
        }
        CrossLinkConnection newLink = this.mindMap.createLink(sourceNode, node);
        if (newLink != null) {
            this.mindMap.setSelectedItem(newLink);
        }
        return true;
    }

    /**
     * The node is not used; the view only redraws and refreshes the host menus.
     */
    @Override
    public void showMenu(TreeNodeItem node) {
        invalidate();
        notifyStateChanged();
    }

    /**
     * Cuts at once unless requiresRemoveConfirmation() is true; in that case it shows
     * RemoveTopicDialog in Cut mode instead.
     */
    public void showCutConfirmation() {
        if (!requiresRemoveConfirmation()) {
            this.mindMap.cutSelection();
            return;
        }
        FragmentManager fragmentManager = ((MindMapEditorActivity) getContext()).getFragmentManager();
        RemoveTopicDialog dialog = RemoveTopicDialog.newInstance(RemoveTopicDialog.RemoveMode.Cut);
        dialog.show(fragmentManager, "");
    }

    /**
     * Same rule as showCutConfirmation, with Delete mode and deleteSelection.
     */
    public void confirmDelete() {
        if (requiresRemoveConfirmation()) {
            FragmentManager fragmentManager = ((MindMapEditorActivity) getContext()).getFragmentManager();
            RemoveTopicDialog dialog = RemoveTopicDialog.newInstance(RemoveTopicDialog.RemoveMode.Delete);
            dialog.show(fragmentManager, "");
            return;
        }
        this.mindMap.deleteSelection();
    }

    /**
     * Shows the zoom read-only hint at most five times, counted under
     * ZoomSwitchedToReadOnlyMessage in the activity's preferences. The count is written before the
     * toast: stored values 0 to 4 show the hint and become 1 to 5, and 5 suppresses it. Duration 1
     * is Toast.LENGTH_LONG.
     */
    public final void showReadOnlyToast() {
        SharedPreferences preferences = ((Activity) getContext()).getPreferences(0);
        int shownCount = preferences.getInt("ZoomSwitchedToReadOnlyMessage", 0);
        if (shownCount >= 5) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ZoomSwitchedToReadOnlyMessage", shownCount + 1);
        editor.apply();
        String message = getContext().getString(ResourceIds.v3) + "\n" + getContext().getString(ResourceIds.w3);
        Toast.makeText(getContext(), message, 1).show();
    }

    /**
     * While a selection handle is dragged, highlights the node under that handle if canDropOn
     * accepts it for the selected node with the flag true; otherwise clears the highlight.
     */
    @Override
    public void setMode(int handleIndex) {
        invalidate();
        PointF touchPos = this.gestureHandler.getHandlePosition(handleIndex);
        MindNode sourceNode = this.mindMap.getSelectedNode();
        MindNode targetNode = this.mindMap.findNodeAt(touchPos, null);
        if (this.mindMap.canDropOn(sourceNode, targetNode, true)) {
            this.mindMap.setHighlightedNode(targetNode);
        } else {
            this.mindMap.setHighlightedNode(null);
        }
    }

    /**
     * Opens one level of deferred menu updates; the outermost call drops any stale pendingRefresh.
     * It must be paired with endUpdate. Example: two cancelEdit calls give depth 2, and a change
     * inside only marks pendingRefresh. The first endUpdate leaves depth 1; the second reaches 0
     * and calls notifyStateChanged once.
     */
    @Override
    public void cancelEdit() {
        if (++this.touchDepth == 1) {
            this.pendingRefresh = false;
        }
    }

    @Override
    public void endUpdate() {
        if (--this.touchDepth == 0 && this.pendingRefresh) {
            notifyStateChanged();
        }
    }

    /**
     * Copies the model's title to the file entry only when all of these hold: it is the model this
     * view shows, the view is Active with a document and a loaded file, and DocumentManager is not
     * loading. So titles set during a load are not written back.
     */
    @Override
    public void setMindMap(MindMapEditor mindMap) {
        if (this.lifecycleState == EditorState.Active && mindMap == this.mindMap && this.mindMap.getHasDocument() && this.loadedMindMapStorage != null && !DocumentManager.getInstance().isLoading()) {
            this.loadedMindMapStorage.setTitle(this.mindMap.getTitleText());
        }
    }

    public final void requestHostRefresh() {
        ((MindMapEditorActivity) getContext()).dismissDialogs();
    }

    public final void applyLayoutAction() {
        ((MindMapEditorActivity) getContext()).showLayoutDialog();
    }

    /** The style inspector shows the focused topic's style. */
    public final void applyFormatAction() {
        ((MindMapEditorActivity) getContext()).setPanel(MindMapEditorActivity.SidePanel.StyleInspector);
    }

    /**
     * Called on each touch-down and on every event the view refuses, letting the activity leave
     * full screen.
     */
    public final void notifyTouchBegin() {
        ((MindMapEditorActivity) getContext()).exitFullScreenIfNeeded();
    }

    /**
     * Skips the call when the view has no context; otherwise asks the activity to activate the
     * editor.
     */
    public final void notifyHostBack() {
        Context ctx = getContext();
        if (ctx != null) {
            ((MindMapEditorActivity) ctx).activateEditor();
        }
    }

    /**
     * Maps host layer codes to actions. Code 1 focuses the selection via resetAndSelect; 5, 6, 9
     * and 10 pick the tool handleMenuCommand will use; any other code does nothing. After a tool
     * is picked, a context menu is requested. If it is shown, only the gestures are cancelled;
     * otherwise the selection is cleared too. activeTool keeps its new value either way.
     */
    @Override
    public void setLayerMode(int layerMode) {
        switch (layerMode) {
            case 1:
                resetAndSelect();
                return;
            case 5:
                this.activeTool = EditorTool.AddSiblingTool;
                break;
            case 6:
                this.activeTool = EditorTool.CollapseExpand;
                break;
            case 9:
                this.activeTool = EditorTool.HideTool;
                break;
            case 10:
                this.activeTool = EditorTool.RotateTool;
                break;
            default:
                return;
        }
        if (showContextMenu()) {
            cancelGestures();
            return;
        }
        clearSelection();
        cancelGestures();
    }

    /**
     * useScreenScale is set before super.initView(). The helpers are created after it and take
     * this view or this.mindMap.
     */
    @Override
    public void initView() {
        boolean zoomed = false;
        this.useScreenScale = true;
        super.initView();
        this.keyNavigator = new SelectionNavigator(this.mindMap);
        this.gestureHandler = new SelectionHandles(this);
        this.dragController = new MoveController(this);
        this.selectionController = new SelectionController(this);
        this.redrawScheduler = new TopicSelection(new TopicSelection.ChangeListener() {
            @Override
            public void onChanged() {
                MindMapEditorView.this.invalidate();
            }
        });
        this.autoScrollDelta = new Point();
        this.touchPosition = new PointF();
        float density = getResources().getDisplayMetrics().density;
        this.packageBaseName = getContext().getPackageName();
        // A trailing ".test" is stripped, so "a.b.test" becomes "a.b" before updateEditorState
        // compares it.
        if (this.packageBaseName.endsWith(".test")) {
            this.packageBaseName = this.packageBaseName.substring(0, this.packageBaseName.length() - 5);
        }
        // At a density of 2.0 the margin is 80 px and the step 40 px.
        this.autoScrollMargin = Math.round(40.0f * density);
        this.autoScrollStep = Math.round(20.0f * density);
        // Every 50 ms while autoscroll is on, scrolls by autoScrollDelta. Because the content
        // moved under a finger that may be still, it then feeds the last touch position again, in
        // fresh world coordinates, to whichever of move drag, handle drag or lasso is running. A
        // zero delta skips the scroll, but the loop keeps rescheduling until
        // setAutoScrollActive(false).
        this.autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                MindMapEditorView editor = MindMapEditorView.this;
                if (editor.autoScrollActive) {
                    if (editor.autoScrollDelta.x != 0 || editor.autoScrollDelta.y != 0) {
                        editor.scrollBy(editor.autoScrollDelta.x, editor.autoScrollDelta.y);
                        if (editor.dragController.isMoved()) {
                            editor.dragController.updateDrag(editor.toWorldCoords(editor.touchPosition.x, editor.touchPosition.y));
                        } else if (editor.gestureHandler.isDragging()) {
                            editor.gestureHandler.onDrag(editor.toWorldCoords(editor.touchPosition.x, editor.touchPosition.y));
                        } else if (editor.selectionController.isSelecting()) {
                            editor.selectionController.extendTo(editor.toWorldCoords(editor.touchPosition.x, editor.touchPosition.y));
                        }
                    }
                    editor.getHandler().postDelayed(editor.autoScrollRunnable, 50L);
                }
            }
        };
        // The command history wraps the model; loads, clears and slide show reads are batched
        // through it.
        this.commandHistory = new ItemList(this.mindMap);
        this.snapEngine = new SnapController();
        this.mindMap.setCanvas(this);
        // The view starts Inactive and shows disabled message L0 until activate clears it.
        this.lifecycleState = EditorState.Inactive;
        if (this.userScaleFactor >= getMinZoom()) {
            zoomed = true;
        }
        this.zoomedIn = zoomed;
        setDisabledMessageId(ResourceIds.L0);
    }

    /**
     * Chooses render options for the next frame. A slideshow swaps Designing for Slideshow and
     * AutoFocus, adding SuppressDimmed when the presented slide has ids and that option is on.
     * Otherwise the redraw scheduler adds AutoFocus while it is active, and readOnly adds
     * PresentationMode.
     */
    @Override
    public void addDrawFlags(EnumSet<DiagramPageRenderer.RenderOption> flags) {
        DiagramPageRenderer.RenderOption designing = DiagramPageRenderer.RenderOption.Designing;
        flags.add(designing);
        if (this.presentingSlides) {
            flags.add(DiagramPageRenderer.RenderOption.Slideshow);
            flags.add(DiagramPageRenderer.RenderOption.AutoFocus);
            SelectionTracker slide = this.presentedSlide;
            if (slide != null && !slide.getSelectedIds().isEmpty() && SlideShowOptions.getInstance().isSuppressDimmed()) {
                flags.add(DiagramPageRenderer.RenderOption.SuppressDimmed);
            }
            flags.remove(designing);
        } else {
            if (this.redrawScheduler.isActive()) {
                this.redrawScheduler.updateSelection(this.mindMap);
                flags.add(DiagramPageRenderer.RenderOption.AutoFocus);
            }
            if (this.readOnly) {
                flags.add(DiagramPageRenderer.RenderOption.PresentationMode);
            }
        }
        // While idle (no empty-space touch, move, handle drag or unfinished scroller), fine dashes
        // are simplified only below scale 0.7, e.g. at 0.6 but not at 0.7. During any of those
        // interactions, dashes are simplified and arrows suppressed, and anchors are shown while a
        // drag is active.
        if (!this.touchDownInEmptySpace && !this.dragController.isMoved() && !this.gestureHandler.isDragging() && this.scroller.isFinished()) {
            if (this.userScaleFactor < 0.7f) {
                flags.add(DiagramPageRenderer.RenderOption.SimplifyFineDashes);
            }
        } else {
            flags.add(DiagramPageRenderer.RenderOption.SimplifyFineDashes);
            flags.add(DiagramPageRenderer.RenderOption.SuppressArrows);
            if (this.dragController.isDragActive()) {
                flags.add(DiagramPageRenderer.RenderOption.ShowAnchors);
            }
        }
    }

    /**
     * Draws only the watermark. The canvas matrix is set to identity, so the bitmap is centred in
     * view pixels whatever the scroll or zoom; e.g. a 400 px wide bitmap in a 1080 px wide view
     * lands at x 340. The bitmap is decoded on first use and kept.
     */
    @Override
    public void onDrawContent(Canvas canvas, TextPaint textPaint, boolean drawBackgound) {
        if (drawBackgound && this.showWatermark) {
            Matrix oldMatrix = new Matrix();
            canvas.setMatrix(oldMatrix);
            if (this.watermarkBitmap == null) {
                this.watermarkBitmap = BitmapFactory.decodeResource(MainApplication.getAppResources(), AlignmentIds.oa);
            }
            int xPos = (getWidth() - this.watermarkBitmap.getWidth()) / 2;
            int yPos = (getHeight() - this.watermarkBitmap.getHeight()) / 2;
            canvas.drawBitmap(this.watermarkBitmap, xPos, yPos, textPaint);
        }
    }

    /**
     * Opens the text editor without focusing the node; applyStyle opens it focused and passes the
     * history entry.
     */
    @Override
    public void editNode(MindNode node) {
        showNodeEditor(node, false, null);
    }

    @Override
    public void applyStyle(MindNode node, UndoHistory.HistoryEntry section) {
        showNodeEditor(node, true, section);
    }

    /**
     * Ends all transient state and host dialogs before the editor dialog appears, and focuses the
     * node first when asked.
     */
    public final void showNodeEditor(MindNode node, boolean focus, UndoHistory.HistoryEntry section) {
        clearSelection();
        cancelGestures();
        requestHostRefresh();
        this.mindMap.clearExtraSelection();
        if (focus) {
            focusItem(node);
        }
        FragmentManager fragmentManager = ((MindMapEditorActivity) getContext()).getFragmentManager();
        NodeTextEditorDialog.create(node, focus, section).show(fragmentManager, "");
    }

    /**
     * Only records the double tap; onTouchEvent acts on it in its down handling. Returning false
     * leaves the event unconsumed by the detector.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        this.doubleTapPending = true;
        return false;
    }

    /**
     * Handles key-down events only while Active with a document. During a slideshow only
     * unmodified Home and arrow keys act, and everything else returns false without reaching the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isInteractive() && this.mindMap.getHasDocument() && event.getAction() == 0) {
            if (this.presentingSlides) {
                if (event.hasNoModifiers()) {
                    if (keyCode == 3) {
                        endPresentation();
                        return true;
                    }
                    switch (keyCode) {
                        case 19:
                        case 21:
                            showPreviousSlide();
                            return true;
                        case 20:
                        case 22:
                            showNextSlide();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
            // The zoom keys (168, 169) and Ctrl with 71, 72, 156 or 157 zoom in every mode,
            // read-only included.
            if (keyCode == 168) {
                zoomIn();
                return true;
            }
            if (keyCode == 169) {
                zoomOut();
                return true;
            }
            if (event.isCtrlPressed()) {
                if (keyCode == 71) {
                    zoomIn();
                    return true;
                }
                if (keyCode == 72 || keyCode == 156) {
                    zoomOut();
                    return true;
                }
                if (keyCode == 157) {
                    zoomIn();
                    return true;
                }
            }
            // Editing keys need an editable map. Unmodified Tab adds a child, Enter adds a
            // sibling, forward delete asks for deletion, and the arrows move the selection.
            if (!isReadOnly()) {
                if (event.hasNoModifiers()) {
                    if (keyCode == 61) {
                        this.mindMap.addChildNode();
                        return true;
                    }
                    if (keyCode == 66) {
                        this.mindMap.addSiblingBelow();
                        return true;
                    }
                    if (keyCode == 112) {
                        confirmDelete();
                        return true;
                    }
                    switch (keyCode) {
                        case 19:
                            this.keyNavigator.navigate(SelectionNavigator.Direction.Up);
                            return true;
                        case 20:
                            this.keyNavigator.navigate(SelectionNavigator.Direction.Down);
                            return true;
                        case 21:
                            this.keyNavigator.navigate(SelectionNavigator.Direction.Left);
                            return true;
                        case 22:
                            this.keyNavigator.navigate(SelectionNavigator.Direction.Right);
                            return true;
                        default:
                            break;
                    }
                }
                // Ctrl shortcuts. A combination whose condition fails, such as Ctrl+Z with nothing
                // to undo, falls through to the Shift check and then to the superclass.
                if (event.isCtrlPressed()) {
                    // Ctrl with 30, 37 or 49 sets style flag 1, 2 or 8 on the model. While
                    // isEditing() is true the flag is skipped, but the key is still consumed.
                    if (keyCode == 30) {
                        if (!isReadOnly() && !isEditing()) {
                            this.mindMap.setStyleFlag(1);
                        }
                        return true;
                    }
                    if (keyCode == 31) {
                        this.mindMap.copySelectionText();
                        return true;
                    }
                    if (keyCode == 33) {
                        openSelectedItem(this.mindMap.getPrimarySelection());
                        return true;
                    }
                    if (keyCode == 37) {
                        if (!isReadOnly() && !isEditing()) {
                            this.mindMap.setStyleFlag(2);
                        }
                        return true;
                    }
                    if (keyCode == 42) {
                        if (this.mindMap.getSelectedNode() != null) {
                            finishGesture();
                            return true;
                        }
                        return false;
                    }
                    // Ctrl+Shift with 62 or 39 sets the Hidden marker; without Shift it toggles
                    // folding. While isEditing() is true the key is not consumed and falls
                    // through.
                    if (keyCode == 62 || keyCode == 39) {
                        if (!isReadOnly() && !isEditing()) {
                            if (event.isShiftPressed()) {
                                this.mindMap.setNodeMarker(MindNode.IndicatorType.Hidden, 0);
                            } else {
                                this.mindMap.toggleNodeFolded();
                            }
                            return true;
                        }
                    } else if (keyCode == 66) {
                        this.mindMap.addSiblingBelow();
                        return true;
                    } else if (keyCode == 40) {
                        // Ctrl with 40 enters link mode via beginNodeEdit; with Alt or Shift added
                        // it calls connectSelection instead.
                        if (!event.isAltPressed() && !event.isShiftPressed()) {
                            beginNodeEdit();
                        } else {
                            this.mindMap.connectSelection();
                        }
                        return true;
                    } else {
                        switch (keyCode) {
                            case 49:
                                if (!isReadOnly() && !isEditing()) {
                                    this.mindMap.setStyleFlag(8);
                                }
                                return true;
                            case 50:
                                this.mindMap.pasteFromClipboard();
                                return true;
                            case 51:
                                resetAndSelect();
                                return true;
                            case 52:
                                showCutConfirmation();
                                return true;
                            case 53:
                                if (this.mindMap.canRedo()) {
                                    this.mindMap.redo();
                                    return true;
                                }
                                break;
                            // Ctrl+Shift with 54 redoes and Ctrl with 54 undoes, each only when
                            // possible; 53 also redoes.
                            case 54:
                                if (event.isShiftPressed()) {
                                    if (this.mindMap.canRedo()) {
                                        this.mindMap.redo();
                                        return true;
                                    }
                                    break;
                                }
                                if (this.mindMap.canUndo()) {
                                    this.mindMap.undo();
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Shift-only left and right arrows shift the selection. They are reached only when
                // no earlier branch consumed the key.
                if (event.isShiftPressed() && !event.isAltPressed() && !event.isCtrlPressed()) {
                    if (keyCode == 21) {
                        this.mindMap.shiftSelectionLeft();
                        return true;
                    }
                    if (keyCode == 22) {
                        this.mindMap.shiftSelectionRight();
                        return true;
                    }
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press during an active move drag cancels that drag. Otherwise, on an editable map, it
     * starts a lasso at the tracked pointer in world coordinates, in multiple selection mode when
     * that is on. Nothing happens when no pointer is tracked or the event lacks it.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (this.mindMap.getHasDocument()) {
            if (this.dragController.isDragActive()) {
                this.dragController.reset();
                return;
            }
            if (!this.readOnly) {
                int pointerId = this.activePointerId;
                if (pointerId != -1) {
                    int pointerIndex = event.findPointerIndex(pointerId);
                    if (pointerIndex >= 0) {
                        this.selectionController.begin(toWorldCoords(event.getX(pointerIndex), event.getY(pointerIndex)), this.multipleSelectionMode);
                    }
                }
            }
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.readOnlyAtScaleBegin = isReadOnly();
        return super.onScaleBegin(detector);
    }

    /**
     * The read-only hint appears only when the view was not read-only as the pinch began, the
     * pinch ends below getMinZoom(), and no presentation is running; showReadOnlyToast caps it at
     * five showings.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        boolean belowMinZoom = this.userScaleFactor < getMinZoom();
        if (!this.readOnlyAtScaleBegin && belowMinZoom && !this.presentationMode) {
            showReadOnlyToast();
        }
    }

    /**
     * Pans in every case with two or more fingers; with one finger only when no move drag, handle
     * or lasso owns the touch. Distances are rounded to whole pixels and the event is always
     * consumed.
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (this.mindMap.getHasDocument() && (this.pointerCount > 1 || !this.dragController.isDragActive() && !this.gestureHandler.hasActiveHandle() && !this.selectionController.isActive())) {
            scrollBy(Math.round(distanceX), Math.round(distanceY));
        }
        return true;
    }

    /**
     * Ignores a confirmed tap that comes within 1.5 times the double-tap timeout of the previous
     * one, e.g. within 450 ms for a 300 ms timeout. lastTapTime is updated even for ignored taps,
     * so a steady run of quick taps keeps being ignored. A single-finger tap on empty space then
     * clears the extra selection if there is one, or else the whole selection. tapPending is reset
     * in every case that gets this far.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        long eventTime = event.getEventTime();
        long elapsed = eventTime - this.lastTapTime;
        this.lastTapTime = eventTime;
        if (elapsed < ViewConfiguration.getDoubleTapTimeout() * 3L / 2L) {
            return false;
        }
        if (!this.mindMap.getHasDocument()) {
            return false;
        }
        if (event.getPointerCount() == 1 && this.tapPending) {
            if (this.mindMap.hasMultipleSelection()) {
                this.mindMap.clearExtraSelection();
            } else {
                this.mindMap.setSelectedItem(null);
            }
        }
        this.tapPending = false;
        return false;
    }

    /**
     * Runs the touch state machine while Active and not presenting slides; otherwise it only
     * notifies the activity and returns false. The superclass sees every accepted event first, and
     * accepted events are always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.presentingSlides && isInteractive()) {
            this.doubleTapPending = false;
            super.onTouchEvent(event);
            if (this.mindMap.getHasDocument()) {
                this.pointerCount = event.getPointerCount();
                if (isFocusable()) {
                    requestFocus();
                }
                int action = event.getAction();
                // The masked action is the standard MotionEvent code: 0 down, 1 up, 2 move, 3
                // cancel, and 5 and 6 an extra pointer going down and up.
                switch (action & 0xff) {
                    // A down first tracks pointer 0 and drops any pending tap. The selection is
                    // cleared unless link or group mode is on, since those modes act on the next
                    // tapped node.
                    case 0: {
                        this.activePointerId = event.getPointerId(0);
                        this.tapPending = false;
                        boolean linking = this.editingNode != null;
                        if (!linking && !hasPendingNodeAction()) {
                            clearSelection();
                        }
                        notifyTouchBegin();
                        // A down reported with more than one pointer leaves both modes and only
                        // marks the touch for simplified drawing.
                        if (event.getPointerCount() != 1) {
                            if (linking) {
                                clearEditingNode();
                            }
                            if (hasPendingNodeAction()) {
                                clearPendingNodeAction();
                            }
                            setTouchDownInEmptySpace(true);
                            return true;
                        }
                        setTouchDownInEmptySpace(false);
                        PointF worldPoint = toWorldCoords(event.getX(), event.getY());
                        // Selection handles take priority, except during a double tap or link
                        // mode. Grabbing one ends both modes and starts a handle drag.
                        int handleIndex = !this.doubleTapPending && !linking ? this.gestureHandler.findHandleAt(worldPoint) : -1;
                        if (handleIndex != -1) {
                            if (linking) {
                                clearEditingNode();
                            }
                            if (hasPendingNodeAction()) {
                                clearPendingNodeAction();
                            }
                            cancelGestures();
                            this.gestureHandler.beginDrag(handleIndex, worldPoint);
                            return true;
                        }
                        // Hit testing tries items first (the third argument is false in link
                        // mode), then a node's expander, then groups, and finally any item at the
                        // point. Only the first lookup runs in link mode.
                        DesignElement item = this.mindMap.findItemAt(worldPoint, null, !linking);
                        if (item == null && !linking) {
                            DesignElement expander = this.mindMap.findItemInNodes(worldPoint);
                            // A hit on a node's expander unfolds a collapsed node. For an expanded
                            // node it selects the parent, calls setFocusNodeAndParents and selects
                            // the node again.
                            if (expander instanceof MindNode) {
                                clearSelection();
                                if (!((MindNode) expander).isCollapsed()) {
                                    MindNode node = (MindNode) expander;
                                    this.mindMap.setSelectedItem(node.getParent());
                                    this.mindMap.setFocusNodeAndParents(node);
                                    this.mindMap.setSelectedItem(expander);
                                } else {
                                    this.mindMap.setSelectedItem(expander);
                                    this.mindMap.toggleNodeFolded();
                                }
                                return true;
                            }
                            item = this.mindMap.findGroupAt(worldPoint);
                            if (item == null) {
                                item = this.mindMap.findItemAtPoint(worldPoint);
                            }
                        }
                        if (item != null) {
                            // In link mode a tapped node receives the link; tapping anything else
                            // ends the mode and continues as a normal tap.
                            if (this.editingNode != null) {
                                if (item.getKind() == DesignElement.ElementKind.Node && linkEditingNodeTo((MindNode) item)) {
                                    updateToolbarState();
                                    return true;
                                }
                                clearEditingNode();
                            }
                            // In group mode a tapped node is toggled in the group. Other items are
                            // ignored but still consume the touch, and a double tap also ends the
                            // mode.
                            if (hasPendingNodeAction()) {
                                if (item.getKind() == DesignElement.ElementKind.Node) {
                                    this.mindMap.toggleNodeInGroup((MindNode) item, this.pendingNodeAction);
                                }
                                if (this.doubleTapPending) {
                                    clearPendingNodeAction();
                                }
                                return true;
                            }
                            // A double tap counts only on the item that was already primary; on
                            // another item it is handled as a single tap. A single tap tries the
                            // indicators first. It then starts a move drag when the map is
                            // editable and zoomed in and the item is draggable, and otherwise just
                            // selects.
                            boolean wasSelected = this.mindMap.getPrimarySelection() == item;
                            this.doubleTapPending = this.doubleTapPending && wasSelected;
                            if (!this.doubleTapPending) {
                                if (handleIndicatorTap(item, worldPoint)) {
                                    return true;
                                }
                                boolean locked = item instanceof ContentItem && !((ContentItem) item).isDraggable();
                                if (!this.readOnly && this.zoomedIn && !locked) {
                                    this.dragController.beginDrag(item, worldPoint);
                                } else {
                                    this.mindMap.setSelectedItem(item);
                                }
                                return true;
                            }
                            // A double tap on the selected item opens it for editing when editable
                            // and zoomed in; otherwise only images react, by being shown.
                            this.mindMap.setSelectedItem(item);
                            if (!this.readOnly && this.zoomedIn) {
                                openSelectedItem(item);
                            } else if (item.getKind() == DesignElement.ElementKind.Image) {
                                invalidateView();
                            }
                            return true;
                        }
                        // A double tap on empty space, when editable and zoomed in, adds a root
                        // topic if nothing is selected. Otherwise it selects the selected item's
                        // container and adds a child at the point. A single tap there only marks
                        // tapPending, outside both modes, for onSingleTapConfirmed.
                        if (this.doubleTapPending) {
                            if (!this.readOnly && this.zoomedIn) {
                                if (this.mindMap.getPrimarySelection() == null) {
                                    this.mindMap.addRootNodeAt(worldPoint);
                                } else {
                                    if (this.mindMap.getSelectedItem() != null) {
                                        this.mindMap.setSelectedItem(this.mindMap.getSelectedItem().getContainer());
                                    }
                                    this.mindMap.addChildNodeAt(worldPoint);
                                }
                            }
                        } else {
                            this.tapPending = !linking && !hasPendingNodeAction();
                            setTouchDownInEmptySpace(true);
                        }
                        break;
                    }
                    // A release ends the single-finger gesture only when it is not a double tap,
                    // one pointer remains and that pointer is the tracked one. A handle release
                    // has priority, then a move drag (which refreshes handle enablement);
                    // otherwise the lasso is finished. Tracking, autoscroll and simplified drawing
                    // end in every case.
                    case 1:
                        if (!this.doubleTapPending && event.getPointerCount() == 1 && event.findPointerIndex(this.activePointerId) >= 0) {
                            this.activePointerId = -1;
                            if (!this.gestureHandler.onRelease()) {
                                if (this.dragController.endDrag()) {
                                    updateToolbarState();
                                } else {
                                    this.selectionController.finish();
                                }
                            }
                        }
                        this.activePointerId = -1;
                        setAutoScrollActive(false);
                        setTouchDownInEmptySpace(false);
                        break;
                    case 2: {
                        int pointerIndex = event.findPointerIndex(this.activePointerId);
                        // Moves are followed only for the tracked pointer with a single finger;
                        // anything else drops tracking.
                        if (pointerIndex >= 0 && event.getPointerCount() == 1) {
                            this.autoScrollDelta.set(0, 0);
                            this.touchPosition.set(event.getX(pointerIndex), event.getY(pointerIndex));
                            // Dragging close to an edge scrolls the view in that direction
                            if (this.gestureHandler.isMoveHandleActive() || this.dragController.isMoved() || this.selectionController.isSelecting()) {
                                // Example: width 1080 with margin 80 scrolls left for x below 80
                                // and right for x above 1000; y works the same way against the
                                // height.
                                float x = this.touchPosition.x;
                                if (x < this.autoScrollMargin) {
                                    this.autoScrollDelta.x = -this.autoScrollStep;
                                } else if (x > getWidth() - this.autoScrollMargin) {
                                    this.autoScrollDelta.x = this.autoScrollStep;
                                }
                                float y = this.touchPosition.y;
                                if (y < this.autoScrollMargin) {
                                    this.autoScrollDelta.y = -this.autoScrollStep;
                                } else if (y > getHeight() - this.autoScrollMargin) {
                                    this.autoScrollDelta.y = this.autoScrollStep;
                                }
                            }
                            // Autoscroll runs only while a delta is set. The point then goes to
                            // the handle drag, else to the move drag, else to the lasso.
                            setAutoScrollActive(this.autoScrollDelta.x != 0 || this.autoScrollDelta.y != 0);
                            PointF worldPoint = toWorldCoords(this.touchPosition.x, this.touchPosition.y);
                            if (!this.gestureHandler.onDrag(worldPoint) && !this.dragController.updateDrag(worldPoint)) {
                                this.selectionController.extendTo(worldPoint);
                            }
                        } else {
                            this.activePointerId = -1;
                        }
                        break;
                    }
                    // Cancel resets tracking, pointer count and drawing mode, and ends every
                    // transient interaction.
                    case 3:
                        this.activePointerId = -1;
                        this.pointerCount = 0;
                        setTouchDownInEmptySpace(false);
                        clearSelection();
                        break;
                    // A second finger aborts the handle drag, move and lasso, leaving the touch to
                    // pinch and pan. Handle enablement is refreshed only if one of them was
                    // running.
                    case 5:
                        if (this.pointerCount > 1) {
                            boolean wasActive = this.gestureHandler.hasActiveHandle() || this.dragController.isDragActive() || this.selectionController.isActive();
                            this.gestureHandler.endDrag();
                            this.dragController.reset();
                            this.selectionController.clear();
                            if (wasActive) {
                                updateToolbarState();
                            }
                        }
                        break;
                    case 6: {
                        // The index of the lifted pointer comes from bits 8 to 15 of the action.
                        // If it was the tracked pointer, tracking moves to whichever of indices 0
                        // and 1 stays down; lifting index 0, for example, hands over to the
                        // pointer at index 1.
                        int pointerIndex = (action & 0xff00) >> 8;
                        if (event.getPointerId(pointerIndex) == this.activePointerId) {
                            this.activePointerId = event.getPointerId(pointerIndex == 0 ? 1 : 0);
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Without a document, all tracking is dropped.
                this.activePointerId = -1;
                this.pointerCount = 0;
                setTouchDownInEmptySpace(false);
            }
            return true;
        }
        notifyTouchBegin();
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball input is ignored during slideshows and outside the Active state.
        return !this.presentingSlides && isInteractive() && super.onTrackballEvent(event);
    }

    /**
     * Redraws only when the entry's need for a watermark actually changes; with no loaded entry
     * there is no watermark.
     */
    public final void updateWatermarkVisibility() {
        boolean dirty = this.loadedMindMapStorage != null && this.loadedMindMapStorage.showsWatermark();
        if (this.showWatermark != dirty) {
            this.showWatermark = dirty;
            invalidate();
        }
    }

    /**
     * Dropped while invalidation is suspended and deferred as pendingRefresh while touchDepth is
     * above zero. It reaches the activity only when Active, and then clears the pending flag.
     */
    public final void notifyStateChanged() {
        if (!isInvalidationSuspended()) {
            if (this.touchDepth == 0) {
                if (this.lifecycleState == EditorState.Active) {
                    ((MindMapEditorActivity) getContext()).updateMenuState();
                    this.pendingRefresh = false;
                }
            } else {
                this.pendingRefresh = true;
            }
        }
    }

    public void endPresentation() {
        SlidesNavigator navigator = this.slidesNavigator;
        if (navigator != null) {
            navigator.endSlideshow();
        }
    }

    public void showNextSlide() {
        SlidesNavigator navigator = this.slidesNavigator;
        if (navigator != null) {
            navigator.nextSlide();
        }
    }

    public void showPreviousSlide() {
        SlidesNavigator navigator = this.slidesNavigator;
        if (navigator != null) {
            navigator.previousSlide();
        }
    }

    /**
     * Runs only from Inactive. It clears the disabled message, becomes Active and re-applies the
     * current primary selection, so handles, enablement and host menus catch up.
     */
    public void activate() {
        if (this.lifecycleState == EditorState.Inactive) {
            setDisabledMessageId(0);
            this.lifecycleState = EditorState.Active;
            selectItem(this.mindMap.getPrimarySelection());
            updateToolbarState();
            invalidate();
        }
    }

    /**
     * Returns the delay in milliseconds until the next poll. It is 30 s when nothing is due. When
     * a save is due during a handle drag, move or lasso, it retries after 1 s, because setSaveMode()
     * would end that gesture. Once idle it saves if modified, otherwise restarts the deadline, and
     * returns 30 s.
     */
    public long getNextAutoSaveDelay() {
        if (this.loadedMindMapStorage != null && System.currentTimeMillis() >= this.autoSaveDeadline && this.lifecycleState == EditorState.Active) {
            if (!this.gestureHandler.hasActiveHandle() && !this.dragController.isDragActive() && !this.selectionController.isActive()) {
                if (!this.readOnly && this.mindMap.isModified()) {
                    setSaveMode(EditorHooks.EditorCallbacks.SaveMode.AutoSave);
                    return 30000L;
                }
                resetAutoSaveTimer();
                return 30000L;
            }
            return 1000L;
        }
        return 30000L;
    }

    /**
     * Content may scroll only with a document and no move drag, handle or lasso in progress; these
     * are the same conditions onScroll uses for one finger.
     */
    @Override
    public boolean canScrollContent() {
        return this.mindMap.getHasDocument() && !this.dragController.isDragActive() && !this.gestureHandler.hasActiveHandle() && !this.selectionController.isActive();
    }

    /**
     * 180000 ms is three minutes from now.
     */
    public final void resetAutoSaveTimer() {
        this.autoSaveDeadline = System.currentTimeMillis() + 180000L;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (trialLevel > 1) {
            scrollTo(x, y);
        }
        super.scrollTo(x, y);
    }

    /**
     * A temporary entry is saved right after retitling; other entries are left for a later save.
     */
    @Override
    public void setCustomTitle(String title) {
        this.mindMap.setTitle(title);
        FileEntry entry = this.loadedMindMapStorage;
        if (entry != null && entry.isTemporary()) {
            setSaveMode(EditorHooks.EditorCallbacks.SaveMode.AutoSave);
        }
    }

    public void setEditorModeFeedback(ModeFeedback feedback) {
        this.editorModeFeedback = feedback;
    }

    @Override
    public void setScrollState(ScaleState scaleState) {
        setEditorScrollState(scaleState);
    }

    /**
     * Flushes the layer lock that a handle drag leaves pending, before the editor reads the
     * focused node.
     */
    @Override
    public void commitEdit() {
        this.gestureHandler.commitPending();
    }

    /**
     * The scale is applied first, and the offset only when enabled; offsets are rounded to whole
     * pixels.
     */
    @Override
    public void setEditorScrollState(ScaleState scaleState) {
        setUserScaleFactor(scaleState.scale);
        if (scaleState.enabled) {
            scrollTo(Math.round(scaleState.offset.x), Math.round(scaleState.offset.y));
        }
    }

    public void setMultipleSelectionFeedback(ModeFeedback feedback) {
        this.multipleSelectionFeedback = feedback;
    }

    /**
     * On an actual change only, shows or hides the multiple selection banner (when one is set) and
     * redraws.
     */
    @Override
    public void setMultipleSelectionMode(boolean multipleSelectionMode) {
        if (this.multipleSelectionMode != multipleSelectionMode) {
            this.multipleSelectionMode = multipleSelectionMode;
            ModeFeedback feedback = this.multipleSelectionFeedback;
            if (feedback != null) {
                if (multipleSelectionMode) {
                    feedback.show();
                } else {
                    feedback.hide();
                }
            }
            invalidate();
        }
    }

    public void setPopupController(PopupController controller) {
        this.popupController = controller;
    }

    public void setPresentationMode(boolean presentationMode) {
        if (presentationMode != this.presentationMode) {
            // Entering presentation saves before presentationMode is assigned, while readOnly is
            // still false, so setSaveMode() is not skipped as read-only. The map reads its
            // read-only state from this view; applyPresentationState then recomputes readOnly.
            clearSelection();
            if (presentationMode) {
                setSaveMode(EditorHooks.EditorCallbacks.SaveMode.AutoSave);
                this.mindMap.clearExtraSelection();
            }
            this.presentationMode = presentationMode;
            applyPresentationState();
        }
    }

    /**
     * Redraws only while presenting, since addDrawFlags reads the slide only then.
     */
    public void setPresentedSlide(SelectionTracker slide) {
        if (this.presentedSlide != slide) {
            this.presentedSlide = slide;
            if (this.presentingSlides) {
                invalidate();
            }
        }
    }

    /**
     * The options listener is registered the first time slides are presented and stays registered
     * until closeMindMap; while not presenting, it ignores option changes. Handle enablement is
     * re-evaluated because a slideshow disables the handles.
     */
    public void setPresentingSlides(boolean presentingSlides) {
        if (this.presentingSlides != presentingSlides) {
            this.presentingSlides = presentingSlides;
            if (presentingSlides && this.optionsListener == null) {
                this.optionsListener = new SlideShowOptions.OptionsListener() {
                    @Override
                    public void onOptionsChanged(SlideShowOptions options) {
                        if (MindMapEditorView.this.presentingSlides) {
                            MindMapEditorView.this.invalidate();
                        }
                    }
                };
                SlideShowOptions.getInstance().addListener(this.optionsListener);
            }
            updateToolbarState();
            invalidate();
        }
    }

    public void setSlidesNavigator(SlidesNavigator navigator) {
        this.slidesNavigator = navigator;
    }

    /**
     * Selects the item, then opens the editor that fits its kind. Nodes are edited in place, text
     * goes through the activity, a group enters group mode via resetGesture, and an image is
     * shown.
     */
    public final void openSelectedItem(DesignElement selectedItem) {
        if (selectedItem != null) {
            this.mindMap.setSelectedItem(selectedItem);
            switch (selectedItem.getKind()) {
                case Node:
                    this.mindMap.editSelectedNode();
                    return;
                case Text:
                    openTextEditor((TextItem) selectedItem);
                    return;
                case NodeGroup:
                    resetGesture();
                    return;
                case Image:
                    invalidateView();
                    return;
                default:
                    return;
            }
        }
    }

    public final void openTextEditor(TextItem textItem) {
        ((MindMapEditorActivity) getContext()).editText(textItem);
    }

    /**
     * Enters group mode for the selected group, under the same conditions as beginNodeEdit.
     * clearSelection ends earlier modes, and only a selected group starts the mode; extra
     * selection is then dropped and the banner shown.
     */
    @Override
    public void resetGesture() {
        if (!this.readOnly && this.zoomedIn && getMapEditor().getHasDocument() && !isEditing()) {
            clearSelection();
            this.pendingNodeAction = this.mindMap.getSelectedGroup();
            if (this.pendingNodeAction != null) {
                this.mindMap.clearExtraSelection();
                updateToolbarState();
                if (this.editorModeFeedback != null) {
                    this.editorModeFeedback.setTitle(ResourceIds.C3);
                    this.editorModeFeedback.setSubtitle(ResourceIds.i2);
                    this.editorModeFeedback.show();
                }
            }
        }
    }

    public final void hideModeFeedback() {
        if (this.editorModeFeedback != null) {
            this.editorModeFeedback.hide();
        }
    }

    /**
     * The banner is hidden even when link mode was already off, because group mode uses the same
     * banner.
     */
    public final void clearEditingNode() {
        if (this.editingNode != null) {
            this.mindMap.setHighlightedNode(null);
            this.editingNode = null;
        }
        hideModeFeedback();
    }

    public final void clearPendingNodeAction() {
        if (this.pendingNodeAction != null) {
            this.pendingNodeAction = null;
        }
        hideModeFeedback();
    }

    /**
     * Leaves multiple selection mode and drops the extra selection; returns whether the mode was
     * on.
     */
    public boolean clearMultipleSelection() {
        boolean multipleSelection = isDragging();
        if (multipleSelection) {
            setMultipleSelectionMode(false);
            this.mindMap.clearExtraSelection();
        }
        return multipleSelection;
    }

    /**
     * Drops the extra selection and asks the activity to show the primary selection as an image.
     */
    @Override
    public void invalidateView() {
        this.mindMap.clearExtraSelection();
        ((MindMapEditorActivity) getContext()).showImage(this.mindMap.getPrimarySelection());
    }

    /**
     * Ends transient state, then focuses the primary selection if there is one.
     */
    public final void resetAndSelect() {
        clearSelection();
        cancelGestures();
        if (this.mindMap.getPrimarySelection() != null) {
            focusItem(this.mindMap.getPrimarySelection());
        }
    }

    /**
     * Runs only once the activity reports itself initialized. An Active editor whose file info is
     * marked modified but whose map is empty gets a fresh document at the same path, seeded with
     * the pending text. Its focus node then opens for editing; when there was no pending text, the
     * node is first marked DefaultNode.
     */
    public void updateEditorState() {
        if (((MindMapEditorActivity) getContext()).initialized) {
            if (isInteractive() && this.mindMap.getFileInfo().modified && this.mindMap.isEmpty()) {
                boolean focusCentered = this.mindMap.getFileInfo().hasPendingText();
                this.mindMap.newDocument(this.mindMap.getFileInfo().getPath(), true, this.mindMap.getFileInfo().pendingText);
                MindNode topicNode = this.mindMap.getFocusNode();
                if (topicNode != null) {
                    if (!focusCentered) {
                        topicNode.editState = MindNode.EditState.DefaultNode;
                    }
                    this.mindMap.editSelectedNode();
                }
            }
            // One of two reference names is chosen by isEditing(). If packageBaseName differs from
            // it, the global EditorHooks are replaced by a new null implementation, the same kind
            // that closeMindMap installs.
            String referencePackageName = decodeString("lirnakcdpm.seot", new int[]{7, 14, 10, 11, 10, 14, 8, 13, 1, 10, 5, 6, 13, 3, 15, 14, 14, 1, 12, 11, 12, 2, 10, 9, 1, 13, 10, 2, 4, 8, 9, 3, 14});
            String referencePackageName2 = decodeString("rno.sidmlepakctf", new int[]{14, 3, 8, 4, 8, 3, 7, 10, 9, 8, 12, 13, 10, 1, 15, 3, 3, 9, 5, 4, 5, 6, 8, 11, 9, 10, 8, 6, 2, 7, 16, 1, 10, 10});
            if (isEditing()) {
                referencePackageName = referencePackageName2;
            }
            if (!this.packageBaseName.equals(referencePackageName)) {
                EditorHooks.defaultHooks = new EditorHooks.NullEditorHooks();
            }
        }
    }
}
