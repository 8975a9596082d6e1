/*
 * Shows, places and drives the grab handles around the current selection of a mind-map editor, and
 * turns touches on them into edits. Fifteen Handle objects each hold an offset from the selected
 * element's anchor. updateHandles enables or disables them from the selection and view state,
 * updateHandlePositions places them, and findHandleAt hit-tests a touch against them. A gesture
 * runs beginDrag, then onDrag for each move, then onRelease or endDrag. beginDrag records the down
 * point, grab offset, undo entry and starting sizes. onDrag starts real dragging only past a small
 * threshold. onRelease and endDrag commit the edit and end in reset. activeHandle and the start
 * values in the fields carry state from one call to the next.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.ImageShape;
import unnamed.ImageTopic;
import unnamed.PointMath;
import unnamed.ResourceIds;
import unnamed.StringUtils;

public class SelectionHandles {
    /**
     * Descending zoom steps; the constructor turns each into 300 / step, giving scales that rise
     * from 1.0 at index 0 to 3.0 at index 11 and 3.125 at index 12.
     */
    public static final int[] zoomSteps = {300, 270, 240, 210, 180, 160, 145, 130, 120, 112, 106, 100, 96};
    public final Handle[] handles;
    /**
     * downPoint is the finger at beginDrag, lastPoint the latest finger, and grabOffset the handle
     * position minus the down point; adding grabOffset back to a finger point keeps the handle
     * under the spot where it was grabbed.
     */
    public final PointF downPoint, grabOffset, lastPoint;
    public final EditorView view;
    /**
     * Scratch point reused by updateLinkHandles to receive clipped path ends, so no allocation
     * happens per update.
     */
    public final ConnectorPath.PointWithDirection tmpPoint = new ConnectorPath.PointWithDirection();
    /**
     * Five slots longer than zoomSteps, but the constructor fills only the first 13 entries and
     * scaleForLength reads only those.
     */
    public final float[] scales = new float[zoomSteps.length + 5];
    /**
     * Posted by beginDrag for handles 1, 5, 6, 9 and 10. It is removed once a drag really starts
     * or on reset. If it fires first, finishHandle switches activeHandle to 14.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            runDelayed(SelectionHandles.this);
        }
    };

    /**
     * -1 means no handle is active, 0 to 13 are the hit-testable handles, and 14 is set only by
     * finishHandle after a long press.
     */
    public int activeHandle;
    /**
     * Set by onDrag once the finger passes the movement threshold; onRelease and endDrag use it to
     * tell a tap from a drag and to decide whether the undo entry is committed.
     */
    public boolean dragStarted;
    /**
     * Master switch: while false, findHandleAt returns -1 and beginDrag leaves activeHandle at -1.
     */
    public boolean enabled;
    /**
     * True when the view is read-only or isMultiSelect is false; computed in updateHandles and
     * again in beginDrag.
     */
    public boolean locked;

    /**
     * Undo entry opened by beginDrag or beginGroupMove and passed to endEdit on a committed
     * release. reset drops it without ending it, so callers take it into a local before calling
     * reset.
     */
    public UndoHistory.HistoryEntry pendingUndo;

    /**
     * Text width measured when the width handle is grabbed; onDrag adds twice the horizontal
     * finger movement to it.
     */
    public float startWidth;
    /**
     * True while onDrag holds the map editor's layers locked; commitPending unlocks them once and
     * clears it.
     */
    public boolean pendingCommit;
    /**
     * Top edge of the text bounds, refreshed each time handle 1 is placed and exposed by
     * getAnchorY.
     */
    public float anchorY;
    /**
     * Returned by handleAt for negative indices, so asking for the handle of "no handle" yields an
     * object rather than an exception.
     */
    public final Handle dummyHandle = new Handle();

    /**
     * Last quantized rotation angle in radians. It is reset to 0 by reset and beginGroupMove, so
     * each rotation gesture counts its steps from zero.
     */
    public float lastAngle;
    /**
     * Distance of handle 10 from the node anchor, set in updateHandlePositions and kept by
     * rotateAround while it moves the handle on a circle.
     */
    public float rotationRadius;
    /**
     * startScale is the note or image scale at grab time; scaleRef is the drag distance that maps
     * to that scale unchanged.
     */
    public float startScale;
    public float scaleRef;
    /**
     * When true, resizing snaps to pixel sizes in steps of 16, from 48 up to maxSize, instead of
     * to zoom steps; maxSize is at most 640.
     */
    public boolean sizeCapped;
    public int maxSize;

    /**
     * Creates all fifteen handles with 0 to 13 enabled and 14 disabled, and fills the scale table
     * from zoomSteps.
     */
    public SelectionHandles(EditorView editorView) {
        view = editorView;
        handles = new Handle[15];
        downPoint = new PointF();
        grabOffset = new PointF();
        lastPoint = new PointF();
        for (int i = 0; i <= 14; i++) {
            handles[i] = new Handle();
            handles[i].enabled = true;
        }
        // Handle 14 has no hit area in practice, since findHandleAt stops at index 13; it is only
        // reached through finishHandle.
        handles[14].enabled = false;
        handles[14].selected = false;
        activeHandle = -1;
        enabled = true;
        // The first step, 300, is the numerator, so scales[0] is 1.0 and scales[11] is 300 / 100 =
        // 3.0.
        int smallest = zoomSteps[0];
        for (int i = 0; i < zoomSteps.length; i++) {
            scales[i] = (float) smallest / (float) zoomSteps[i];
        }
    }

    /**
     * Rounds the magnitude to the nearest 10 and returns 0 when that is under 90 % of max; the
     * sign of value is dropped. Example with max 40, where the cut-off is 36: value -47 rounds to
     * 50 and is kept, while value 30 stays 30 and, being below 36, gives 0.
     */
    public static float roundDelta(float value, float max) {
        float rounded = Math.round(Math.abs(value) / 10.0F) * 10.0F;
        return (float) ((rounded < max * 0.9F) ? 0 : rounded);
    }

    /**
     * Static bridge that lets longPressRunnable call finishHandle on the owning instance.
     */
    public static void runDelayed(SelectionHandles handlesHandler) {
        handlesHandler.finishHandle();
    }

    /**
     * Snaps a scale to the nearest table entry by testing it against the midpoint of each
     * neighbouring pair in ascending order. Example: 1.05 is below the midpoint of 1.0 and 1.111,
     * which is 1.056, so it gives 1.0. A value of 1.07 passes that test and stops below 1.18,
     * giving 1.111. Zero gives 1.0, and anything past the last midpoint gives 3.125.
     */
    public final float scaleForLength(float length) {
        for (int i = 0; i < zoomSteps.length - 1; i++) {
            float first = scales[i];
            float second = scales[i + 1];
            if (length < (first + second) / 2.0F) {
                return first;
            }
        }
        return scales[zoomSteps.length - 1];
    }

    /**
     * Requires the view to implement SnapEngineHolder; otherwise the cast throws
     * ClassCastException.
     */
    public final SnapController getSnapEngine() {
        return ((SnapController.SnapEngineHolder) view).getSnapEngine();
    }


    /**
     * Returns the handle at index and, as a side effect, sets its selected flag to whether it is
     * the active one. A negative index returns dummyHandle; an index above 14 throws.
     */
    public final Handle handleAt(int index) {
        if (index < 0) {
            return dummyHandle;
        }
        Handle handle = handles[index];
        handle.selected = (index == activeHandle);
        return handle;
    }

    public Handle getExtraHandle() {
        return handleAt(13);
    }

    public Handle getTextHandle() {
        return handleAt(1);
    }

    /**
     * Returns the first enabled handle from 0 to 13 whose 36-pixel square contains the point, so a
     * lower index wins where squares overlap. Returns -1 when disabled, when nothing is selected
     * or when no handle is hit.
     */
    public int findHandleAt(PointF point) {
        if (enabled) {
            DesignElement item = getSelectedItem();
            if (item != null) {
                for (int i = 0; i < 14; i++) {
                    Handle handle = handles[i];
                    if (handle.enabled && handle.hitTest(point, item)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public boolean hasActiveHandle() {
        return activeHandle != -1;
    }

    /**
     * Marks tap-only handles. onDrag ignores movement for them, and onRelease cancels them when
     * the finger moved more than 10 pixels. Handle 0 counts as one only while getSelectedLink
     * returns non-null; -1, 7, 8 and any unknown index return false.
     */
    public final boolean isSimpleHandle(int index) {
        switch (index) {
            case 0:
                return getSelectedLink() != null;
            case 1:
            case 4:
            case 5:
            case 10:
            case 11:
                return false;
            case 2:
            case 3:
            case 6:
            case 9:
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    public boolean isDragging() {
        return dragStarted;
    }

    public boolean isSizeCapped() {
        return sizeCapped;
    }

    /**
     * Moves the gesture to handle 14 and hands the former index to view.setLayerMode. Because 14
     * is tap-only, later moves are ignored and onRelease just resets and re-places the handles.
     */
    public final void finishHandle() {
        int mode = activeHandle;
        activeHandle = 14;
        view.setLayerMode(mode);
    }

    /**
     * Returns whether a handle is active. Moves below the threshold, and moves of tap-only
     * handles, are consumed without changing anything. Each move is applied from the current
     * finger position, not from the previous move.
     */
    public boolean onDrag(PointF point) {
        DesignElement item;
        boolean active = (activeHandle != -1);
        if (active) {
            // Recorded even for tap-only handles so onRelease can measure the total movement.
            lastPoint.set(point);
        }
        if (active && !isSimpleHandle(activeHandle)) {
            item = getSelectedItem();
            if (item == null) {
                return false;
            }
            if (!dragStarted) {
                // Squared distances: 25 means 5 pixels, and handle 4 starts resizing after only 1
                // pixel.
                float minDistance = 25.0F;
                if (activeHandle == 4) {
                    minDistance = 1.0F;
                }
                PointF delta = new PointF(point.x - downPoint.x, point.y - downPoint.y);
                if (delta.x * delta.x + delta.y * delta.y < minDistance) {
                    return true;
                }
                // Handle 5 on a free-layout node never starts a drag; it only cancels the pending
                // long press and consumes the event.
                if (activeHandle == 5 && item.getKind() == DesignElement.ElementKind.Node
                        && ((MindNode) item).hasFreeLayout()) {
                    view.getHandler().removeCallbacks(longPressRunnable);
                    return true;
                }
                dragStarted = true;
                // Once dragging, only the active handle stays hit-testable; reset calls
                // updateHandles, which restores the others.
                for (int i = 0; i < 14; i++) {
                    handles[i].enabled = (i == activeHandle);
                }
                view.getHandler().removeCallbacks(longPressRunnable);
                // The width handle and handles 4 and 11 lock the editor's layers for the drag;
                // pendingCommit makes commitPending unlock them on reset or endDrag.
                switch (activeHandle) {
                    case 1:
                        view.getMapEditor().lockLayers();
                        pendingCommit = true;
                        switch (item.getKind()) {
                            // Builds the node's text layout and remeasures, replacing the
                            // startWidth stored by beginDrag with the laid-out width.
                            case Node: {
                                MindNode node = (MindNode) item;
                                node.createTextLayout();
                                PointF sizeText = node.getTextAreaSize();
                                startWidth = (float) sizeText.x;
                                break;
                            }

                            case Text: {
                                TextItem text = (TextItem) item;
                                text.createTextLayout();
                                RectF textRect = text.getTextBounds();
                                startWidth = (float) textRect.width();
                                break;
                            }
                        }
                        break;
                    case 4:
                    case 11:
                        view.getMapEditor().lockLayers();
                        pendingCommit = true;
                        break;
                }
            }
            switch (item.getKind()) {
                case Node: {
                    MindNode node = (MindNode) item;
                    PointF anchor = node.getAnchor();
                    // Offset of the grabbed point from the node anchor, used by the handles that
                    // simply follow the finger.
                    float offsetX = point.x + grabOffset.x - anchor.x;
                    float offsetY = point.y + grabOffset.y - anchor.y;

                    switch (activeHandle) {
                        case 0:
                            // Handle 0 stores the snapped drop point, not the raw finger, and
                            // passes its index to view.setMode.
                            PointF drop1 = getSnapEngine().snapPoint(view.getMapEditor(), null, point.x + grabOffset.x, point.y + grabOffset.y);
                            Handle.offsetOf(handles[0]).set(drop1.x - anchor.x, drop1.y - anchor.y);
                            view.setMode(activeHandle);
                            break;
                        case 1: {
                            Handle.offsetOf(handles[activeHandle]).set(offsetX, offsetY);
                            // Width grows by twice the horizontal movement: start 200 with a
                            // 30-pixel drag to the right gives 260, and a leftward drag shrinks
                            // it. The local shadows the field.
                            int startWidth = Math.round(this.startWidth + (point.x - downPoint.x) * 2.0F);
                            RectF bounds = node.computeBounds();
                            // Clamped only to place the handle. Layout width 300 and height 40
                            // give 40 for a requested 20 and 300 for a requested 500. The node
                            // itself receives the unclamped value, and bounds were read before
                            // that change.
                            int width = Math.min(node.getLayoutWidth(), Math.max(startWidth, node.getLayoutHeight()));
                            Handle.offsetOf(handles[1]).x =
                                    bounds.centerX() - anchor.x + (float) width / 2.0F + -5.0F;
                            node.setLayoutWidth(startWidth);
                            Handle.offsetOf(handles[1]).y = (float) bounds.bottom + 15.0F - (float) anchor.y;
                            // Read after setLayoutWidth so anchorY reflects the new layout.
                            anchorY = node.computeBounds().top;
                            view.refresh();
                            break;
                        }

                        case 4: {
                            // Resizes the node's note image by the distance from the note centre,
                            // which is the origin plus half of getPosition, to the grabbed point.
                            ImageTopic mnImage = node.getNote();
                            if (mnImage != null) {
                                PointF note = new PointF();
                                node.computeNoteOrigin(note);
                                note.x += mnImage.getPosition().x / 2.0F;
                                note.y += mnImage.getPosition().y / 2.0F;
                                float dx = note.x - (point.x + grabOffset.x);
                                float dy = note.y - (point.y + grabOffset.y);
                                float distance = (float) Math.sqrt(dx * dx + dy * dy);

                                // Pixel-size path. factor times getSize is rounded to the nearest
                                // multiple of 16, with at least 48 and at most maxSize. Example:
                                // factor 1.5 and size 100 give 150, then (150 + 8) / 16 = 9, which
                                // is 144 pixels. The scale becomes 144 / 100 × startScale.
                                if (sizeCapped) {
                                    if (distance > 0.0F) {
                                        float factor = distance / Math.max(1.0F, scaleRef);
                                        float scale = node.getNote().getSize();
                                        int size = Math.max(48, (Math.round(factor * scale) + 8) / 16 * 16);
                                        float scaleFactor = Math.min(maxSize, size) / scale;
                                        node.getNote().setScale(scaleFactor * startScale);
                                    }
                                } else if (distance > 0.0F) {
                                    // Without a cap the distance ratio times startScale snaps to a
                                    // zoom step; a zero distance snaps to scales[0].
                                    mnImage.setScale(scaleForLength(distance / Math.max(1.0F, scaleRef) * startScale));
                                } else {
                                    mnImage.setScale(scaleForLength(0.0F));
                                }

                                // Moves handles 4 and 13 along with the resized note.
                                updateLabelHandles(node);
                            }
                            break;
                        }

                        case 5: {
                            PointF drop2 = getSnapEngine().snapPoint(view.getMapEditor(), null, point.x + grabOffset.x, point.y + grabOffset.y);
                            Handle.offsetOf(handles[5]).set(drop2.x - anchor.x, drop2.y - anchor.y);
                            view.setMode(activeHandle);
                            break;
                        }

                        case 10:
                            rotateAround(point, node);
                            break;

                        case 11: {
                            Handle.offsetOf(handles[activeHandle]).set(offsetX, offsetY);
                            // Padding, offset and both flag changes all happen between suspend and
                            // resume on the node style.
                            node.getStyle().suspend();

                            // Twice the horizontal distance past a 12-pixel margin, rounded by
                            // roundDelta against the minimum width. Example: offset x 62 gives (62
                            // - 12) × 2 = 100, kept when the minimum width is 80, since the
                            // cut-off is 72. A 0 result clears a flag instead of storing a width.
                            float newWidth = roundDelta(
                                    Math.max(0.0F, Math.abs(Handle.offsetOf(handles[activeHandle]).x) - 12.0F) * 2.0F,
                                    node.getMinSize().x
                            );
                            // roundDelta takes the magnitude, so dragging above the anchor gives
                            // the same height as dragging the same distance below it.
                            float newHeight = roundDelta(
                                    Handle.offsetOf(handles[activeHandle]).y * 2.0F,
                                    node.getMinSize().y
                            );

                            if (newWidth > 0.0F) {
                                node.getStyle().setPaddingOverride(newWidth);
                            } else {
                                node.getStyle().setFlag(512, false);
                            }

                            if (newHeight > 0.0F) {
                                node.getStyle().setOffsetOverride(newHeight);
                            } else {
                                node.getStyle().setFlag(1024, false);
                            }

                            node.getStyle().resume();
                            view.setMode(activeHandle);
                            break;
                        }

                        default:
                            // Any other handle just follows the finger, and view.setMode receives
                            // its index.
                            Handle.offsetOf(handles[activeHandle]).set(offsetX, offsetY);
                            view.setMode(activeHandle);
                            break;
                    }
                    break;
                }

                // Image resize. The corner vector loses the handle margins, 8 pixels horizontally
                // and 14 vertically, and is then stretched to the image's aspect ratio so its
                // length measures the diagonal. Example: ratio 2 and vector (50, 40): since 50 <
                // 80, x becomes 80, and the length is about 89.4.
                case Image: {
                    if (activeHandle == 4) {
                        ImageElement image = (ImageElement) item;
                        RectF bounds = image.getBounds();
                        PointF anchor = image.getAnchor();
                        // Floors on height and ratio keep a zero-sized image from dividing by
                        // zero.
                        float ratio = Math.max(0.001F, bounds.width() / Math.max(0.1F, bounds.height()));
                        PointF drop = new PointF(point.x, point.y);
                        drop.x += grabOffset.x;
                        drop.y += grabOffset.y;
                        drop.x -= anchor.x;
                        drop.y -= anchor.y;
                        drop.x = Math.abs(drop.x) - 8.0F;
                        drop.y = Math.abs(drop.y) - 14.0F;

                        if (drop.x < ratio * drop.y) {
                            drop.x = ratio * drop.y;
                        } else {
                            drop.y = drop.x / ratio;
                        }

                        drop.y *= -1.0F;
                        float length = drop.length();

                        // Same pixel-size snapping as for notes, using the bitmap size and
                        // setZoom.
                        if (sizeCapped) {
                            if (length > 0.0F) {
                                float factor = length / Math.max(1.0F, scaleRef);
                                float scale = image.getBitmapSize();
                                int size = Math.max(48, (Math.round(factor * scale) + 8) / 16 * 16);
                                image.setZoom(Math.min(maxSize, size) / scale * startScale);
                            }
                        } else if (length > 0.0F) {
                            image.setExtendedZoom(scaleForLength(length / Math.max(1.0F, scaleRef) * startScale));
                        } else {
                            image.setExtendedZoom(scaleForLength(0.0F));
                        }

                        // Bounds are re-read after zooming so handle 4 sits 8 pixels beyond the
                        // new top-right corner.
                        bounds = image.getBounds();
                        Handle.offsetOf(handles[4]).x = bounds.width() / 2.0F + 8.0F;
                        Handle.offsetOf(handles[4]).y = -(bounds.height() / 2.0F + 14.0F);
                    }
                    break;
                }

                // Text width handle, as for nodes, but clamped by the edit widths and placed
                // relative to the anchor through the text bounds centre.
                case Text:
                    if (activeHandle == 1) {
                        TextItem textItem = (TextItem) item;
                        PointF anchor = textItem.getAnchor();
                        float offsetX = point.x + grabOffset.x - anchor.x;
                        float offsetY = point.y + grabOffset.y - anchor.y;
                        Handle.offsetOf(handles[activeHandle]).set(offsetX, offsetY);
                        int startWidth = Math.round(this.startWidth + (point.x - downPoint.x) * 2.0F);
                        int width = Math.min(textItem.getEditWidth(), Math.max(startWidth, textItem.getMinEditWidth()));
                        Handle.offsetOf(handles[1]).x = (float) width / 2.0F + -5.0F
                                - (float) (anchor.x - textItem.getTextBounds().centerX());
                        textItem.setMaxWidth(startWidth);
                        PointF size = textItem.getTextSize();
                        Handle.offsetOf(handles[1]).y = size.y / 2.0F + 15.0F;
                        // Top of the text, taken as the anchor minus half the measured text
                        // height.
                        anchorY = (float) anchor.y - size.y / 2.0F;
                        view.refresh();
                    }
                    break;

                // Link endpoint handles follow the finger; view.startDrag gets true for handle 7,
                // which updateLinkHandles places at the link's start.
                case ParentRelation:
                case CrossLink: {
                    PointF anchor = item.getAnchor();
                    Handle.offsetOf(handles[activeHandle]).x = point.x + grabOffset.x - anchor.x;
                    Handle.offsetOf(handles[activeHandle]).y = point.y + grabOffset.y - anchor.y;
                    Handle active2 = handles[activeHandle];
                    EditorView view2 = view;
                    int mode = activeHandle;
                    view2.startDrag(mode == 7, active2.positionOf(item));
                    break;
                }
            }
        }
        // True whenever a handle is active, including while the movement threshold is not yet met.
        return hasActiveHandle();
    }

    /**
     * Ends any gesture. It clears the active handle, unlocks layers, clears snap guides and the
     * angle, drag and cap flags, and drops pendingUndo without endEdit. It re-enables handles
     * through updateHandles, clears the highlighted node and cancels the long press.
     */
    public final void reset() {
        activeHandle = -1;
        commitPending();
        getSnapEngine().clearGuides();
        lastAngle = 0.0F;
        dragStarted = false;
        sizeCapped = false;
        pendingUndo = null;
        updateHandles();
        view.getMapEditor().setHighlightedNode(null);
        view.getHandler().removeCallbacks(longPressRunnable);
    }

    /**
     * Rotates a node's branch to follow handle 10. The angle comes from atan(x / y), so 0 points
     * along +y and positive x gives a positive angle, with π added when y is negative. Points
     * within 1 pixel of the anchor are ignored.
     */
    public final void rotateAround(PointF point, MindNode node) {
        PointF anchor = node.getAnchor();
        final PointF drop = new PointF(point.x + grabOffset.x - anchor.x, point.y + grabOffset.y - anchor.y);
        if (!(drop.length() < 1.0F)) {
            float angle;

            if (drop.y != 0.0F) {
                angle = (float) Math.atan(drop.x / drop.y);

                if (drop.y < 0.0F) {
                    angle += (float) Math.PI;
                }
            } else if (drop.x < 0.0F) {
                angle = (float) -Math.PI / 2.0F;
            } else {
                angle = (float) Math.PI / 2.0F;
            }

            // Snap the angle to steps of 1/96 of a full turn.
            float quantized = (float) (Math.round(angle / 0.06544984694978735 + 0.4999) * 0.06544984694978735);

            // The snap adds 0.4999 before rounding, so most angles round up: 0.1 / 0.06545 = 1.528
            // becomes step 2, or 0.1309. Only a changed step does work, and the difference from
            // lastAngle is applied, so descendants turn incrementally.
            if (quantized != lastAngle) {
                float step = quantized - lastAngle;
                lastAngle = quantized;
                // Handle 10 is put back on its circle at the snapped angle, as (sin, cos) times
                // the radius, which matches the atan(x / y) convention.
                PointF offset = Handle.offsetOf(handles[10]);
                offset.set(
                        (float) Math.sin(lastAngle) * rotationRadius,
                        (float) Math.cos(lastAngle) * rotationRadius
                );

                // The finally block closes the batch even if a position update throws.
                view.getMapEditor().beginBatch();
                try {
                    final PointF rotated = new PointF();
                    ArrayList<MindNode> nodes = new ArrayList<>();
                    node.collectAll(nodes);

                    // Walks backwards so removing free-layout nodes does not skip the next entry.
                    for (int i = nodes.size() - 1; i >= 0; i--) {
                        if (nodes.get(i).hasFreeLayout()) {
                            nodes.remove(i);
                        }
                    }

                    // Each other node keeps its distance from the anchor while its polar angle
                    // shifts by minus step; a node exactly on the anchor is left alone.
                    for (MindNode target : nodes) {
                        if (target != node) {
                            float distance = PointMath.distance(anchor, target.getPosition());

                            if (distance > 0.0F) {
                                PointMath.offsetByPolar(
                                        anchor,
                                        PointMath.angleBetween(anchor, target.getPosition()) - step,
                                        distance,
                                        rotated
                                );
                                target.setPosition(rotated.x, rotated.y);
                            }
                        }
                    }
                } finally {
                    view.getMapEditor().endBatch();
                }
                view.refresh();
            }
        }
    }

    /**
     * Refreshes the view only when the value actually changes.
     */
    public void setEnabled(boolean enabledState) {
        if (enabled != enabledState) {
            enabled = enabledState;
            view.refresh();
        }
    }

    /**
     * Opens the branch-rotation undo entry and resets the angle. It writes each branch node's
     * anchor back as its position, so rotateAround's increments start from those positions.
     */
    public final void beginGroupMove(MindNode node) {
        pendingUndo = view.getMapEditor().beginEdit(MainApplication.getAppContext().getString(ResourceIds.undo_rotate_branch));
        lastAngle = 0.0F;
        ArrayList<MindNode> nodes = new ArrayList<>();

        node.collectAll(nodes);

        for (MindNode target : nodes) {
            PointF anchor = target.getAnchor();
            target.setPosition(anchor.x, anchor.y);
        }
    }

    /**
     * Returns true while a drag of handle 0, 5, 7 or 8 is in progress.
     */
    public boolean isMoveHandleActive() {
        // False while the finger is down but still under the movement threshold.
        if (!dragStarted) {
            return false;
        }
        int h = activeHandle;
        return h == 0 || h == 5 || h == 7 || h == 8;
    }

    /**
     * Absolute position of a handle; expects a selected item, since positionOf reads its anchor.
     */
    public PointF getHandlePosition(int index) {
        return handles[index].positionOf(getSelectedItem());
    }

    /**
     * Recomputes which handles can be hit from the selection, read-only, presenting and editing
     * state. When isMultiSelect is false, all of 0 to 13 are disabled; handle 14 is never touched
     * here.
     */
    public final void updateHandles() {
        boolean multi = view.isMultiSelect();
        if (!multi) {
            locked = true;
            for (int i = 0; i < 14; i++) {
                handles[i].enabled = false;
            }
        } else {
            MindNode node = getSelectedNode();
            // An immovable selected node counts as no node, so every node-based handle below stays
            // off for it.
            MindNode movableNode = node == null || node.isMovable() ? node : null;
            locked = view.isReadOnly();
            // A read-only view ignores the selected group entirely.
            NodeGroupItem link = locked ? null : getSelectedLink();
            boolean presenting = view.isPresentingSlides();

            handles[0].enabled = !locked && !presenting && (movableNode != null && !movableNode.isRollUp() || link != null);
            handles[5].enabled = !locked && !presenting && movableNode != null && movableNode.getParent() != null;
            // Handles 6, 9 and 13 do not check locked, so they stay available in a read-only view.
            handles[6].enabled = !presenting && movableNode != null && movableNode.getChildCount() != 0;
            handles[11].enabled = !presenting && !locked && movableNode != null && StyleManager.getInstance().hasResizeTool();

            boolean editing = view.isEditing();
            ImageElement image = editing ? null : view.getMapEditor().getSelectedImage();
            DesignElement element = view.getMapEditor().getSelectedRelation();
            TextItem text = (locked || editing) ? null : view.getMapEditor().getSelectedText();

            // The && binds tighter than ||, so a relation counts only outside editing, while a
            // node, image, text or group counts regardless.
            handles[2].enabled = !locked && (movableNode != null || image != null || text != null || element != null && !editing || link != null);
            // In a read-only view handle 3 stays enabled only for a node with a rich text value.
            handles[3].enabled = !presenting && movableNode != null && (!locked || movableNode.hasRichTextValue());
            handles[4].enabled = !presenting && !locked && (image != null && image.getImage() != null || movableNode != null && movableNode.hasNote() && movableNode.getNote().getBitmap() != null);
            handles[7].enabled = !locked && !presenting && element != null;
            handles[8].enabled = !locked && !presenting && !editing && element != null && element.getKind() == DesignElement.ElementKind.CrossLink;
            handles[9].enabled = !editing && !presenting && element != null && element.getKind() != DesignElement.ElementKind.CrossLink;

            // The hide tool adds every movable node to handle 9's cases on top of non-cross-link
            // relations.
            if (StyleManager.getInstance().hasHideTool()) {
                handles[9].enabled |= !editing && !presenting && movableNode != null && movableNode.isMovable();
            }

            handles[1].enabled = !locked && !presenting && (movableNode != null && movableNode.hasLineBreaks() || text != null && text.isNumberText());
            // Rotation needs children, an expanded node and either no free layout or the FreeForm
            // layout type.
            handles[10].enabled = !locked && !presenting && !editing && movableNode != null && movableNode.getChildCount() != 0 && !movableNode.isRollUp() && (!movableNode.hasFreeLayout() || movableNode.getLayoutType() == MindNode.LayoutType.FreeForm);
            handles[12].enabled = !locked && !presenting && !editing && image != null && image.isLarge();
            handles[13].enabled = !presenting && (image != null && image.hasSource() || movableNode != null && movableNode.hasNoteText());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getAnchorY() {
        return anchorY;
    }

    /**
     * Places handle 4 at the note's top corner: origin plus getPosition().x, less 8 pixels, and 14
     * pixels below the origin. Handle 13 sits on the same x at the note's far edge less 14 pixels.
     * Both are relative to the node anchor; without a note nothing moves.
     */
    public final void updateLabelHandles(MindNode node) {
        ImageShape note = node.getNote();
        if (note != null) {
            PointF origin = new PointF();
            node.computeNoteOrigin(origin);
            Handle.offsetOf(handles[4]).x = origin.x + note.getPosition().x - node.getAnchor().x - 8.0F;
            Handle.offsetOf(handles[4]).y = origin.y - node.getAnchor().y + 14.0F;
            Handle.offsetOf(handles[13]).x = Handle.offsetOf(handles[4]).x;
            Handle.offsetOf(handles[13]).y = origin.y + note.getPosition().y - node.getAnchor().y - 14.0F;
        }
    }

    /**
     * Handle 2 sits on the anchor and handle 7 on the path start clipped to the source bounds. For
     * a CrossLinkConnection, handle 8 is on the end clipped to the target. Otherwise handle 9 is
     * on the end clipped to a slightly shrunken target, or on the path midpoint.
     */
    public final void updateLinkHandles(DraggableElement link) {
        Handle.offsetOf(handles[2]).set(0.0F, 0.0F);
        MindNode source = link.getSourceTopic();
        PointF anchor = link.getAnchor();
        if (source != null) {
            link.getHandles().clipStartToRect(source.getBounds(), tmpPoint);
            Handle.offsetOf(handles[7]).x = tmpPoint.pointX - anchor.x;
            Handle.offsetOf(handles[7]).y = tmpPoint.pointY - anchor.y;
        }
        if (link instanceof CrossLinkConnection) {
            MindNode target = link.getTopic();
            if (target != null) {
                link.getHandles().clipEndToRect(target.getBounds(), tmpPoint);
                Handle.offsetOf(handles[8]).x = tmpPoint.pointX - anchor.x;
                Handle.offsetOf(handles[8]).y = tmpPoint.pointY - anchor.y;
                return;
            }
        } else {
            MindNode target = link.getTopic();
            if (target != null) {
                // A target hidden by its parent has no usable box, so handle 9 goes to the path
                // midpoint.
                if (target.isHiddenByParent()) {
                    PointF mid = link.getHandles().getCenterPoint();
                    Handle.offsetOf(handles[9]).set(mid.x - anchor.x, mid.y - anchor.y);
                    return;
                }
                RectF targetBounds = new RectF(target.getBounds());
                // Insets by at most half each side, so the box never inverts: a 6-pixel-wide box
                // shrinks by 3 on each side to zero width.
                targetBounds.inset(Math.min(5.0F, targetBounds.width() / 2.0F), Math.min(5.0F, targetBounds.height() / 2.0F));
                link.getHandles().clipEndToRect(targetBounds, tmpPoint);
                Handle.offsetOf(handles[9]).x = tmpPoint.pointX - anchor.x;
                Handle.offsetOf(handles[9]).y = tmpPoint.pointY - anchor.y;
                // 324 is 18 squared, so an end within 18 pixels of the anchor falls back to the
                // midpoint, where the handle square would not cover the anchor.
                float x = Handle.offsetOf(handles[9]).x;
                float y = Handle.offsetOf(handles[9]).y;
                // Too close to the anchor: place the handle on the path's midpoint instead.
                if (x * x + y * y < 324.0F) {
                    PointF mid = link.getHandles().getCenterPoint();
                    Handle.offsetOf(handles[9]).x = mid.x - anchor.x;
                    Handle.offsetOf(handles[9]).y = mid.y - anchor.y;
                }
            }
        }
    }

    /**
     * Recomputes all offsets for the selected item's kind. If a handle is active, it then calls
     * reset, which ends that gesture and drops pendingUndo; otherwise it only refreshes
     * enablement.
     */
    public void updateHandlePositions() {
        DesignElement item = getSelectedItem();
        if (item != null) {
            switch (item.getKind()) {
                case Node: {
                    MindNode node = (MindNode) item;
                    PointF size = node.getSize();
                    int direction = node.getDirectionSign();
                    float width = size.x;
                    float sign = direction;
                    // Handles 0 and 6 sit 12 pixels outside opposite sides, mirrored by the
                    // direction sign: width 100 and sign 1 give 62 and -62.
                    float sideX = (width / 2.0F + 12.0F) * sign;
                    // At least 18 pixels left of centre. For a 100 × 30 node, left is -38 and top
                    // is 27. A 40 × 20 node gets left -18, and since it is both narrow and short,
                    // top is 18 + 12 = 30.
                    float left = Math.min(-width / 2.0F + 12.0F, -18.0F);
                    float halfHeight = size.y / 2.0F;
                    float top = (Math.abs(left) < 36.0F && halfHeight < 18.0F ? 18.0F : halfHeight) + 12.0F;
                    Handle.offsetOf(handles[0]).x = sideX;
                    Handle.offsetOf(handles[0]).y = 0.0F;
                    Handle.offsetOf(handles[6]).x = -sideX;
                    Handle.offsetOf(handles[6]).y = 0.0F;
                    updateNodeTextHandle(node);
                    Handle.offsetOf(handles[2]).x = left;
                    Handle.offsetOf(handles[2]).y = -top;
                    Handle.offsetOf(handles[3]).set(Handle.offsetOf(handles[2]));
                    Handle.offsetOf(handles[3]).x *= -1.0F;
                    // Handle 3 mirrors handle 2 horizontally and handle 5 mirrors it vertically,
                    // giving top-left, top-right and bottom-left corners.
                    Handle.offsetOf(handles[5]).set(Handle.offsetOf(handles[2]));
                    Handle.offsetOf(handles[5]).y *= -1.0F;
                    // The radius starts at handle 5's depth, adds 30.6 for narrow nodes and is
                    // never below 40. The 100 × 30 node gets 27, raised to 40; the 40 × 20 node
                    // gets 30 + 30.6 = 60.6.
                    rotationRadius = Handle.offsetOf(handles[5]).y;
                    if (Handle.offsetOf(handles[3]).x < 36.0F) {
                        rotationRadius += 30.6F;
                    }
                    rotationRadius = Math.max(rotationRadius, 40.0F);
                    Handle.offsetOf(handles[10]).set(0.0F, rotationRadius);
                    // With the hide tool, handle 9 takes handle 0's spot. Handle 0 moves to handle
                    // 6's side, and 32 pixels further out if the node shows children. Otherwise
                    // the resize tool gives handle 11 that spot and pushes handle 0 32 pixels
                    // outward.
                    if (StyleManager.getInstance().hasHideTool()) {
                        Handle.offsetOf(handles[9]).set(Handle.offsetOf(handles[0]));
                        Handle.offsetOf(handles[0]).x = Handle.offsetOf(handles[6]).x;
                        if (!node.isRollUp() && node.getChildCount() != 0) {
                            Handle.offsetOf(handles[0]).x -= sign * 32.0F;
                        }
                    } else if (StyleManager.getInstance().hasResizeTool()) {
                        Handle.offsetOf(handles[11]).set(Handle.offsetOf(handles[0]));
                        Handle.offsetOf(handles[0]).x += sign * 32.0F;
                    }
                    if (node.hasNote()) {
                        updateLabelHandles(node);
                    }
                    break;
                }
                // Image handles: 2 at top-left, at least 16 pixels left of centre; 4 at top-right;
                // 12 36 pixels right of handle 2; 13 at bottom-right.
                case Image: {
                    RectF bounds = item.getBounds();
                    Handle.offsetOf(handles[2]).x = Math.min(-16.0F, -bounds.width() / 2.0F + 12.0F);
                    Handle.offsetOf(handles[2]).y = -bounds.height() / 2.0F - 14.0F;
                    Handle.offsetOf(handles[4]).x = bounds.width() / 2.0F + 8.0F;
                    Handle.offsetOf(handles[4]).y = -bounds.height() / 2.0F - 14.0F;
                    Handle.offsetOf(handles[12]).set(Handle.offsetOf(handles[2]));
                    Handle.offsetOf(handles[12]).x += 36.0F;
                    Handle.offsetOf(handles[13]).x = Handle.offsetOf(handles[4]).x;
                    Handle.offsetOf(handles[13]).y = bounds.height() / 2.0F + 14.0F;
                    break;
                }
                case Text: {
                    RectF bounds = item.getBounds();
                    Handle.offsetOf(handles[2]).x = Math.min(-16.0F, -bounds.width() / 2.0F + 12.0F);
                    Handle.offsetOf(handles[2]).y = -bounds.height() / 2.0F - 14.0F;
                    updateTextHandle((TextItem) item);
                    break;
                }
                case ParentRelation:
                case CrossLink:
                    updateLinkHandles((DraggableElement) item);
                    break;
                // Group handles: 2 at the top-left, and 0 36 pixels to its right on the same line.
                case NodeGroup: {
                    RectF bounds = item.getBounds();
                    float left = Math.min(-bounds.width() / 2.0F + 12.0F, -18.0F);
                    float top = -bounds.height() / 2.0F - 12.0F;
                    Handle.offsetOf(handles[2]).x = left;
                    Handle.offsetOf(handles[2]).y = top;
                    Handle.offsetOf(handles[0]).set(Handle.offsetOf(handles[2]));
                    Handle.offsetOf(handles[0]).x += 36.0F;
                    break;
                }
                default:
                    break;
            }
        }
        if (activeHandle != -1) {
            reset();
            return;
        }
        updateHandles();
    }

    /**
     * Width handle 5 pixels inside the right edge and 15 pixels below the bottom of the node
     * bounds; anchorY takes the top edge.
     */
    public final void updateNodeTextHandle(MindNode node) {
        RectF bounds = node.computeBounds();
        PointF anchor = node.getAnchor();

        Handle.offsetOf(handles[1]).x = (float) bounds.right +
                -5.0F - (float) anchor.x;
        Handle.offsetOf(handles[1]).y = (float) bounds.bottom +
                15.0F - (float) anchor.y;
        anchorY = (float) bounds.top;
    }

    /**
     * Same placement as updateNodeTextHandle, but from the text bounds of a free text item.
     */
    public final void updateTextHandle(TextItem text) {
        RectF bounds = text.getTextBounds();
        PointF anchor = text.getAnchor();

        Handle.offsetOf(handles[1]).x = (float) bounds.right +
                -5.0F - (float) anchor.x;
        Handle.offsetOf(handles[1]).y = (float) bounds.bottom +
                15.0F - (float) anchor.y;
        anchorY = (float) bounds.top;
    }

    public final DesignElement getSelectedItem() {
        return view.getMapEditor().getPrimarySelection();
    }


    public ImageElement getSelectedImage() {
        return view.getMapEditor().getSelectedImage();
    }

    public MindNode getSelectedNode() {
        return view.getMapEditor().getSelectedNode();
    }

    public final NodeGroupItem getSelectedLink() {
        return view.getMapEditor().getSelectedGroup();
    }

    /**
     * Starts a gesture on handle index. reset runs first so nothing leaks from an earlier gesture,
     * and if disabled nothing becomes active. It expects a selected item, since item.getKind() is
     * called unguarded, and records the start values that onDrag and onRelease read.
     */
    public void beginDrag(int index, PointF point) {
        reset();
        if (enabled) {
            activeHandle = index;
            // The long press uses the platform timeout and is cancelled by onDrag once a drag
            // starts, or by reset.
            if (index == 6 || index == 5 || index == 10 || index == 9 || index == 1) {
                view.getHandler()
                        .postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            locked = view.isReadOnly() || !view.isMultiSelect();
            downPoint.set(point);
            lastPoint.set(point);

            DesignElement item = getSelectedItem();
            // grabOffset is the handle position minus the finger, so onDrag adds it back to each
            // new finger point.
            grabOffset.set(handles[index].positionOf(item));
            grabOffset.x = grabOffset.x - point.x;
            grabOffset.y = grabOffset.y - point.y;

            switch (item.getKind()) {
                case Node: {
                    MindNode node = (MindNode) item;
                    switch (activeHandle) {
                        case 1:
                            pendingUndo = view.getMapEditor().beginEdit(
                                    MainApplication.getAppResources().getString(ResourceIds.undo_text_width)
                            );
                            startWidth = (float) node.getTextAreaSize().x;
                            break;
                        case 4: {
                            ImageTopic mnImage = node.getNote();
                            if (mnImage != null) {
                                // scaleRef is half the length of the note's getPosition vector, so
                                // dragging that far from the centre keeps factor 1.
                                startScale = mnImage.getMinSize();
                                scaleRef = mnImage.getPosition().length() / 2.0F;
                                pendingUndo = view.getMapEditor().beginNodeEdit();
                                ImageEntry image = mnImage.getImageSource();
                                // The cap applies only when the note's source image is available.
                                // A max dimension of 0 becomes 640, and anything larger is limited
                                // to 640.
                                sizeCapped = image != null && image.isAvailable();
                                if (sizeCapped) {
                                    maxSize = image.getMaxDimension();
                                    if (maxSize == 0) {
                                        maxSize = 640;
                                    }
                                    maxSize = Math.min(640, maxSize);
                                }
                            } else {
                                // Without a note, neutral values are used and no undo entry is
                                // opened.
                                startScale = 1.0F;
                                scaleRef = 1.0F;
                            }
                            break;
                        }
                        case 10:
                            beginGroupMove(node);
                            break;
                        case 11:
                            pendingUndo = view.getMapEditor().beginEdit(
                                    MainApplication.getAppResources().getString(ResourceIds.undo_node_size)
                            );
                            break;
                    }
                    break;
                }
                case Image: {
                    ImageElement image = (ImageElement) item;
                    startScale = image.getZoom();
                    RectF bounds = item.getBounds();
                    // Half the diagonal: a 120 × 90 image gives half-sides 60 and 45 and a
                    // reference of 75.
                    scaleRef = PointF.length(bounds.width() / 2.0F, bounds.height() / 2.0F);
                    pendingUndo = view.getMapEditor().beginNodeEdit();
                    ImageEntry crop = image.getCrop();
                    sizeCapped = crop != null && crop.isAvailable();
                    if (sizeCapped) {
                        maxSize = crop.getMaxDimension();
                        if (maxSize == 0) {
                            maxSize = 640;
                        }
                        maxSize = Math.min(640, maxSize);
                    }
                    break;
                }
                case Text:
                    if (activeHandle == 1) {
                        TextItem textItem = (TextItem) item;
                        pendingUndo = view.getMapEditor().beginEdit(
                                MainApplication.getAppResources().getString(ResourceIds.undo_text_width)
                        );
                        startWidth = (float) textItem.getTextBounds().width();
                    }
                    break;
            }
        }
    }

    /**
     * Ends a gesture without the tap actions of onRelease. For 4, 10 and 11 an undragged gesture
     * drops its undo entry. For 1, 4, 10 and 11 a remaining entry is committed.
     * updateHandlePositions then resets because the handle is still active.
     */
    public void endDrag() {
        if (activeHandle != -1) {
            getSnapEngine().clearGuides();
            commitPending();

            int mode = activeHandle;
            if ((mode == 4 || mode == 10 || mode == 11) && !dragStarted) {
                pendingUndo = null;
            }

            if (mode == 1 || mode == 4 || mode == 10 || mode == 11) {
                UndoHistory.HistoryEntry entry = pendingUndo;
                if (entry != null) {
                    pendingUndo = null;
                    view.getMapEditor().endEdit(entry);
                }
            }

            updateHandlePositions();
            view.refresh();
        }
    }

    /**
     * Safe to call repeatedly; layers are unlocked only once per lock.
     */
    public final void commitPending() {
        if (pendingCommit) {
            pendingCommit = false;
            view.getMapEditor().unlockLayers();
        }
    }

    /**
     * Applies the handle's action. Tap-only handles moved more than 10 pixels (100 squared) are
     * cancelled instead. Returns false only when activeHandle is -1 or unknown.
     */
    public boolean onRelease() {
        if (isSimpleHandle(activeHandle)) {
            PointF point = lastPoint;
            float dx = point.x - downPoint.x;
            float dy = point.y - downPoint.y;
            if (dx * dx + dy * dy > 100.0F) {
                reset();
                return true;
            }
        }

        MindNode node;
        switch (activeHandle) {
            case 0:
                if (getSelectedLink() != null) {
                    reset();
                    view.resetGesture();
                    break;
                }
                // A dragged handle 0 moves to the dropped position; a tap adds a child node.
                if (dragStarted) {
                    PointF pos = handles[activeHandle].positionOf(getSelectedNode());
                    reset();
                    view.moveDrag(pos);
                } else {
                    reset();
                    view.getMapEditor().addChildNode();
                    view.refresh();
                }
                updateHandlePositions();
                break;
            case 1: {
                boolean ok = true;
                DesignElement item = getSelectedItem();
                if (item != null) {
                    // The entry is taken before reset, which would discard it. It is committed
                    // only if a text layout existed; otherwise a toast reports the width was not
                    // applied. ok stays true when nothing is selected or the kind is neither node
                    // nor text.
                    UndoHistory.HistoryEntry entry = pendingUndo;
                    pendingUndo = null;
                    switch (item.getKind()) {
                        case Node: {
                            MindNode n = (MindNode) item;
                            boolean hadLayout = n.hasTextLayout();
                            n.clearTextLayout();
                            if (hadLayout) {
                                view.getMapEditor().endEdit(entry);
                            }
                            ok = hadLayout;
                            break;
                        }
                        case Text: {
                            TextItem t = (TextItem) item;
                            boolean hadLayout = t.hasTextLayout();
                            t.clearTextLayout();
                            if (hadLayout) {
                                view.getMapEditor().endEdit(entry);
                            }
                            ok = hadLayout;
                            break;
                        }
                    }
                }
                reset();
                updateHandlePositions();
                view.refresh();
                if (!ok) {
                    Toast.makeText(
                            MainApplication.getAppContext(),
                            MainApplication.getAppContext().getString(ResourceIds.text_width_not_applied),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            }
            case 2:
                reset();
                view.resetView();
                break;
            case 3:
                reset();
                view.finishGesture();
                break;
            case 4:
            case 10:
            case 11:
                // For a capped, dragged resize, the final pixel size is recomputed as in onDrag.
                // The host cache imports the source at that size, a non-empty path replaces the
                // note text, and the scale goes back to startScale.
                if (sizeCapped && dragStarted && activeHandle == 4) {
                    ImageEntry entry;
                    node = getSelectedNode();
                    if (node != null) {
                        entry = node.getNote().getImageSource();
                        PointF pos = node.getNote().getPosition();
                        PointF origin = new PointF();
                        node.computeNoteOrigin(origin);
                        float cx = origin.x + pos.x / 2.0F;
                        float cy = origin.y + pos.y / 2.0F;
                        float downX = lastPoint.x + grabOffset.x;
                        float downY = lastPoint.y + grabOffset.y;
                        float dx = cx - downX;
                        float dy = cy - downY;
                        float dist = (float) Math.sqrt(dx * dx + dy * dy);
                        if (dist > 0.0F) {
                            float factor = dist / Math.max(1.0F, scaleRef);
                            float size = node.getNote().getSize();
                            int sz = Math.max(48, (Math.round(factor * size) + 8) / 16 * 16);
                            sz = Math.min(maxSize, sz);
                            String path = view.getMapEditor().getHostCache()
                                    .importFile(entry.getFile(), sz);
                            if (!StringUtils.isEmpty(path)) {
                                node.getNote().setText(path);
                            }
                        }
                        node.getNote().setScale(startScale);
                    } else {
                        ImageElement img = getSelectedImage();
                        if (img != null) {
                            RectF b = img.getBounds();
                            PointF anchor = img.getAnchor();
                            float ratio = Math.max(0.001F,
                                    b.width() / Math.max(0.1F, b.height()));
                            PointF down = new PointF(lastPoint.x, lastPoint.y);
                            down.x = down.x + grabOffset.x - anchor.x;
                            down.y = down.y + grabOffset.y - anchor.y;
                            down.x = Math.abs(down.x) - 8.0F;
                            down.y = Math.abs(down.y) - 14.0F;
                            if (down.x < ratio * down.y) {
                                down.x = ratio * down.y;
                            } else {
                                down.y = down.x / ratio;
                            }
                            down.y *= -1.0F;
                            float dist = down.length();
                            if (dist > 0.0F) {
                                ImageEntry crop = img.getCrop();
                                float factor = dist / Math.max(1.0F, scaleRef);
                                float size = img.getBitmapSize();
                                int sz = Math.max(48, (Math.round(factor * size) + 8) / 16 * 16);
                                sz = Math.min(maxSize, sz);
                                String path = view.getMapEditor().getHostCache()
                                        .importFile(crop.getFile(), sz);
                                if (!StringUtils.isEmpty(path)) {
                                    // The file path is saved before setNames and restored after
                                    // it, so renaming with the imported path keeps it.
                                    String filePath = img.getFilePath();
                                    if (!StringUtils.isEmpty(img.getName())) {
                                        img.setNames(img.getFallbackName(), path);
                                    } else {
                                        img.setNames(path, null);
                                    }
                                    img.setFilePath(filePath);
                                }
                            }
                            img.setExtendedZoom(startScale);
                        }
                    }
                }
                // Handles 4, 10 and 11 commit their undo entry only after a real drag; a tap's
                // entry is dropped by reset.
                if (dragStarted) {
                    UndoHistory.HistoryEntry entry = pendingUndo;
                    pendingUndo = null;
                    view.getMapEditor().endEdit(entry);
                }
                reset();
                updateHandlePositions();
                view.refresh();
                break;
            case 5:
                // A dragged handle 5 adds a sibling at the drop point; a tap adds one below.
                if (dragStarted) {
                    PointF pos = handles[activeHandle].positionOf(getSelectedNode());
                    reset();
                    view.getMapEditor().addSiblingAt(pos);
                } else {
                    reset();
                    view.getMapEditor().addSiblingBelow();
                }
                view.refresh();
                updateHandlePositions();
                break;
            case 6:
                reset();
                view.getMapEditor().toggleNodeFolded();
                break;
            case 7:
            case 8: {
                // A dragged link end goes to updateDrag, with true for handle 7, the start end.
                if (dragStarted) {
                    int mode = activeHandle;
                    PointF pos = getHandlePosition(mode);
                    boolean before = (mode == 7);
                    reset();
                    view.updateDrag(before, pos);
                } else {
                    reset();
                }
                updateHandlePositions();
                break;
            }
            case 9:
                if (StyleManager.getInstance().hasHideTool()) {
                    node = getSelectedNode();
                } else {
                    node = null;
                }
                // With the hide tool, a node that has a parent is hidden and its tree line
                // selected. A root node hands over to handle 14. Without the tool, the link's
                // topic is shown again when hidden by its parent, otherwise hidden.
                if (node != null) {
                    if (node.getParent() != null) {
                        reset();
                        view.getMapEditor().hideNode(node);
                        view.getMapEditor().setSelectedItem(node.getConnectors());
                        updateHandlePositions();
                    } else {
                        finishHandle();
                    }
                } else {
                    // Expects the selected item to be a DraggableElement here; the cast throws
                    // otherwise.
                    DraggableElement item = (DraggableElement) getSelectedItem();
                    reset();
                    if (item != null) {
                        node = item.getTopic();
                        if (node != null) {
                            boolean hidden = node.isHiddenByParent();
                            if (hidden) {
                                view.getMapEditor().selectNodeAlone(node);
                            } else {
                                view.getMapEditor().hideNode(node);
                                view.getMapEditor().setSelectedItem(item);
                            }
                            updateHandlePositions();
                        }
                    }
                }
                break;
            case 12:
                reset();
                view.getMapEditor().toggleImageAspect();
                break;
            case 13:
                reset();
                view.invalidateView();
                break;
            case 14:
                reset();
                updateHandlePositions();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Each getter goes through handleAt, so the returned handle's selected flag is current.
     */
    public Handle getHandle2() {
        return handleAt(2);
    }

    public Handle getHandle5() {
        return handleAt(5);
    }

    public Handle getHandle6() {
        return handleAt(6);
    }

    public Handle getHandle0() {
        return handleAt(0);
    }

    public Handle getHandle9() {
        return handleAt(9);
    }

    public Handle getHandle12() {
        return handleAt(12);
    }

    public Handle getHandle3() {
        return handleAt(3);
    }

    public Handle getHandle7() {
        return handleAt(7);
    }

    public Handle getHandle8() {
        return handleAt(8);
    }

    public Handle getHandle4() {
        return handleAt(4);
    }

    public Handle getHandle11() {
        return handleAt(11);
    }

    public Handle getHandle10() {
        return handleAt(10);
    }

    /**
     * One grab handle: an offset from the element anchor plus a reused rectangle for hit testing.
     */
    public static class Handle {
        public boolean enabled;
        public boolean selected;
        public final PointF offset = new PointF();
        public final RectF bounds = new RectF();

        public static PointF offsetOf(Handle handle) {
            return handle.offset;
        }

        /**
         * Fills and returns the same RectF on every call, a 36-pixel square centred on anchor plus
         * offset. Example: anchor (100, 50) and offset (62, 0) give left 144, top 32, right 180,
         * bottom 68.
         */
        public final RectF boundsAt(DesignElement element) {
            PointF anchor = element.getAnchor();
            bounds.left = anchor.x + (float) offset.x - 18.0F;
            bounds.top = anchor.y + (float) offset.y - 18.0F;
            bounds.right = (float) bounds.left + 36.0F;
            bounds.bottom = (float) bounds.top + 36.0F;
            return bounds;
        }

        /**
         * Returns a new point each call, so callers may keep or change it.
         */
        public PointF positionOf(DesignElement element) {
            PointF result = new PointF();
            result.set(element.getAnchor());
            result.x += offset.x;
            result.y += offset.y;
            return result;
        }

        /**
         * RectF.contains includes the left and top edges but not the right and bottom ones.
         */
        public boolean hitTest(PointF point, DesignElement element) {
            return boundsAt(element).contains(point.x, point.y);
        }

        /**
         * A handle at offset x exactly 0 counts as not on the left.
         */
        public boolean isOnLeft() {
            return offset.x < 0.0F;
        }
    }
}
