/*
 * Models a cross-link between two mind-map topics as a draggable element and recomputes its drawn
 * route. `updateRoute` reads the anchors, bounds and connector handles of both topics and, for
 * topics of shape 11 with a parent, may clip an end point to a shrunken rectangle. It then fills
 * the `handles` path according to the layer's path type: a cubic curve for type 0, a straight
 * segment for type 3, and an orthogonal path for types 1 and 2. The `swapped` flag changes which
 * anchors and directions are read, and which style stack the layer is parented to.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import com.lanbevex.simplemind.LineStyle;

/**
 * Cross-link connection between two mind-map topics.
 * The connected end points can be swapped.
 */
public final class CrossLinkConnection extends DraggableElement {

    /**
     * `updateRoute` dereferences both nodes once `isConnected()` passes, so they are expected to
     * be set at that point.
     */
    public MindNode startNode;
    public MindNode endNode;
    /**
     * Defaults to false. Change it through `setSwapped` so the layer is reparented as well;
     * assigning the field directly skips that step.
     */
    public boolean swapped;

    public CrossLinkConnection(MindMapEditor owner, MindNode startNode, MindNode endNode) {
        super(owner);

        this.startNode = startNode;
        this.endNode = endNode;
    }

    @Override
    public ElementKind getKind() {
        return ElementKind.CrossLink;
    }

    /**
     * True only when both the start node (source) and the end node (topic) exist and are movable,
     * so one null end makes the link immovable.
     */
    @Override
    public boolean isMovable() {
        return (null != getSourceTopic() && getSourceTopic().isMovable()) &&
               (null != getTopic() && getTopic().isMovable());
    }

    @Override
    public MindNode getSourceTopic() { return startNode; }

    /**
     * Returns startNode while swapped and endNode otherwise, whereas `getSourceTopic` always
     * returns startNode.
     */
    @Override
    public MindNode getTargetTopic() { return isSwapped() ? startNode : endNode; }

    @Override
    public MindNode getTopic() { return endNode; }

    public boolean isSwapped() { return swapped; }

    /**
     * Ignores direction: a link from A to B answers true for both `connects(A, B)` and
     * `connects(B, A)`.
     */
    public boolean connects(MindNode src, MindNode dst) {
        return (startNode == src && endNode == dst) || (startNode == dst && endNode == src);
    }

    /**
     * Compares by identity, not by `equals`.
     */
    public boolean hasNode(MindNode node) { return node == startNode || node == endNode; }

    /**
     * Does nothing when the state does not change, so the layer is reparented only on a real
     * change: to the relation styles when swapped, to the line style otherwise.
     */
    public void setSwapped(boolean swapState) {
        if (swapped != swapState) {
            swapped = swapState;
            if (isSwapped())
                this.getLayer().setParent(owner.getSecondaryStack().getRelationStyles());
            else
                this.getLayer().setParent(owner.getSecondaryStack().getLineStyle());
        }
    }

    /**
     * Both points are static and shared by every instance. `updateRoute` overwrites them on each
     * call, so their contents hold only for the duration of one call.
     */
    public static final PointF scratchStart = new PointF();
    public static final PointF scratchEnd = new PointF();

    public void updateRoute() {

        // A link that is not connected returns early and leaves `handles` exactly as it was
        // before.
        if (! isConnected())
            return;

        LineStyle style = getLayer();
        // Draws one level above the higher of the two topics' style indices; for example, indices
        // 2 and 5 give level 6.
        style.setLevel(Math.max(endNode.getStyle().getIndex(), startNode.getStyle().getIndex()) + 1);

        // The anchors are copied into the scratch points with `set`, so the adjustments below
        // never move the topics' own anchor points.
        PointF startAnchor = scratchStart;
        startAnchor.set(startNode.getAnchor());
        PointF endAnchor = scratchEnd;
        endAnchor.set(endNode.getAnchor());

        // Orthogonal mode needs an unswapped link and a secondary-stack fill color of 1. Tree mode
        // also requires that `handles` is not already orthogonal.
        boolean modeOrthogonal = ! swapped && (owner.getSecondaryStack().getFillColor() == 1);
        boolean modeTree = modeOrthogonal && !handles.isOrthogonal();
        boolean adjustedStart = false;
        boolean adjustedEnd = false;

        // A provisional quad or straight path is set first, so that `getStartArrow` and
        // `getEndArrow` have a path to intersect with the topic rectangles.
        if (modeTree) {
            if (isDragging()) {
                handles.setCustomQuad(startAnchor, endAnchor);
            } else {
                handles.setStraight(startAnchor, endAnchor);
            }

            if (startNode.getParent() != null) {
                if (startNode.getStyle().getShape() == 11) {
                    RectF srcRect = new RectF(getSourceTopic().getBounds());
                    ConnectorPath.PointWithDirection baseAnchor = new ConnectorPath.PointWithDirection();
                    ConnectorPath.PointWithDirection startPoint = handles.getStartArrow(srcRect, baseAnchor);
                    // This applies only when the path leaves through the bottom edge, meaning the
                    // hit point is at or below `rect.bottom` and within left..right. Insetting by
                    // `height/2 - dy` on top and bottom leaves a rectangle of half-height dy
                    // around the same center. For example, height 40 and dy 10 give an inset of 10
                    // per side and a height of 20.
                    if (startPoint.pointY >= srcRect.bottom && startPoint.pointX >= srcRect.left && startPoint.pointX <= srcRect.right) {
                        float dy = getSourceTopic().getConnectors().getHandles().reservedPoint.y + getSourceTopic().getConnectors().getHandles().gapSize / 2.0f - startAnchor.y;
                        srcRect.inset(0, srcRect.height() / 2 - dy);
                        ConnectorPath.PointWithDirection adjustedPoint = handles.getStartArrow(srcRect, startPoint);
                        startAnchor.set(adjustedPoint.pointX, adjustedPoint.pointY);
                        // `adjustedStart` later makes the cubic control point also move 20% along
                        // the minor axis.
                        adjustedStart = true;
                    }
                }
            }

            // The end-side clipping mirrors the start side, using `endNode` and `getEndArrow`.
            if (endNode.getParent() != null) {
                if (endNode.getStyle().getShape() == 11) {
                    RectF dstRect = new RectF(endNode.getBounds());
                    ConnectorPath.PointWithDirection baseAnchor = new ConnectorPath.PointWithDirection();
                    ConnectorPath.PointWithDirection endPoint = handles.getEndArrow(dstRect, baseAnchor);
                    if (endPoint.pointY >= dstRect.bottom && endPoint.pointX >= dstRect.left && endPoint.pointX <= dstRect.right) {
                        float dy = getTopic().getConnectors().getHandles().reservedPoint.y + getTopic().getConnectors().getHandles().gapSize / 2.0f - endAnchor.y;
                        dstRect.inset(0, dstRect.height() / 2 - dy);
                        ConnectorPath.PointWithDirection adjustedPoint = handles.getEndArrow(dstRect, endPoint);
                        endAnchor.set(adjustedPoint.pointX, adjustedPoint.pointY);
                        adjustedEnd = true;
                    }
                }
            }
        }

        ConnectorPath.ConnectorDirection startDirection = ConnectorPath.ConnectorDirection.Undefined;
        ConnectorPath.ConnectorDirection endDirection = ConnectorPath.ConnectorDirection.Undefined;

        // When swapped, the anchors and directions come from each topic's connector handles. The
        // start uses `reservedPoint` while `endLocked` is set and `endAnchor` otherwise. A topic
        // without a parent keeps its own anchor and an `Undefined` direction.
        if (swapped) {
            if (startNode.getParent() != null) {
                if (startNode.getConnectors().getHandles().endLocked)
                    startAnchor.set(startNode.getConnectors().getHandles().reservedPoint);
                else
                    startAnchor.set(startNode.getConnectors().getHandles().endAnchor);
                startDirection = startNode.getConnectors().getHandles().direction;
            }
            if (endNode.getParent() != null) {
                endAnchor.set(endNode.getConnectors().getHandles().endAnchor);
                endDirection = endNode.getConnectors().getHandles().direction;
            }
        }

        // Any path type other than 0 to 3 leaves `handles` unchanged.
        switch (getLayer().getPathType()) {

            case 0:
                // While dragging, a custom quad between the anchors replaces the whole cubic
                // computation.
                if (isDragging())
                    handles.setCustomQuad(startAnchor, endAnchor);
                else {
                    handles.firstControl.set(startAnchor);
                    handles.secondControl.set(endAnchor);

                    float dx = endAnchor.x - startAnchor.x;
                    float dy = endAnchor.y - startAnchor.y;

                    // `directionOffset` is the minimum pull of a directed control point, computed
                    // as 20 × (1 + |dy|/100). For example, dy = 150 gives 50.
                    float directionOffset = 1 + Math.abs(dy) / 100.0f;
                    directionOffset *= 20;
                    switch (startDirection) {
                        // With no direction, the control point moves 40% of the way along the
                        // dominant axis. For example, dx = 200 and dy = 50 give `firstControl.x =
                        // start.x + 80`, with y unchanged unless the start was clipped, in which
                        // case y moves by 10.
                        case Undefined: {
                            if (Math.abs(dx ) > Math.abs(dy)) {
                                handles.firstControl.x = startAnchor.x + 0.4f * dx;
                                if (adjustedStart)
                                    handles.firstControl.y = startAnchor.y + 0.2f * dy;
                            } else {
                                if (adjustedStart)
                                    handles.firstControl.x = startAnchor.x + 0.2f * dx;
                                handles.firstControl.y = startAnchor.y + 0.4f * dy;
                            }
                            break;
                        }
                        case LeftToRight: {
                            // When the fill color is 2, the anchor is pushed out to at least
                            // `bounds.right` minus the text top offset.
                            if (owner.getSecondaryStack().getFillColor() == 2)
                                startAnchor.x = Math.max(startAnchor.x, startNode.getBounds().right - startNode.getTextTopOffset());
                            // The control point sits at least `directionOffset` to the right. For
                            // example, dx = -100 and an offset of 50 give `max(+50, -40)`, which
                            // is +50, so the curve still leaves rightward.
                            handles.firstControl.x = Math.max(startAnchor.x + directionOffset, startAnchor.x + 0.4f * dx);
                            break;
                        }
                        case RightToLeft: {
                            if (owner.getSecondaryStack().getFillColor() == 2)
                                startAnchor.x = Math.min(startAnchor.x, startNode.getBounds().left + startNode.getTextTopOffset());
                            handles.firstControl.x = Math.min(startAnchor.x - directionOffset, startAnchor.x + 0.4f * dx);
                            break;
                        }
                        case TopToBottom: {
                            handles.firstControl.y = Math.max(startAnchor.y + directionOffset, startAnchor.y + 0.4f * dy);
                            break;
                        }
                        case BottomToTop: {
                            handles.firstControl.y = Math.min(startAnchor.y - directionOffset, startAnchor.y + 0.4f * dy);
                            break;
                        }
                    }

                    // The end side mirrors the start side, measured back from `endAnchor` with
                    // `-0.4 * dx` and `-0.4 * dy`.
                    switch (endDirection) {
                        case Undefined: {
                            if (Math.abs(dx ) > Math.abs(dy)) {
                                handles.secondControl.x = endAnchor.x - 0.4f * dx;
                                if (adjustedEnd)
                                    handles.secondControl.y = endAnchor.y - 0.2f * dy;
                            } else {
                                if (adjustedEnd)
                                    handles.secondControl.x = endAnchor.x - 0.2f * dx;

                                handles.secondControl.y = endAnchor.y - 0.4f * dy;
                            }
                            break;
                        }
                        case LeftToRight: {
                            if (owner.getSecondaryStack().getFillColor() == 2)
                                endAnchor.x = Math.min(endAnchor.x, endNode.getBounds().left + endNode.getTextTopOffset());
                            handles.secondControl.x = Math.min(endAnchor.x - directionOffset, endAnchor.x - 0.4f * dx);
                            break;
                        }
                        case RightToLeft: {
                            if (owner.getSecondaryStack().getFillColor() == 2)
                                endAnchor.x = Math.max(endAnchor.x, endNode.getBounds().right - endNode.getTextTopOffset());
                            handles.secondControl.x = Math.max(directionOffset + endAnchor.x, endAnchor.x - 0.4f * dx);
                            break;
                        }
                        case TopToBottom: {
                            handles.secondControl.y = Math.min(endAnchor.y - directionOffset, endAnchor.y - 0.4f * dy);
                            break;
                        }
                        case BottomToTop: {
                            handles.secondControl.y = Math.max(directionOffset + endAnchor.y, endAnchor.y - 0.4f * dy);
                            break;
                        }
                    }
                    // The anchors are stored after the direction clamps, so the fill-color-2
                    // shifts reach the drawn end points.
                    handles.startAnchor.set(startAnchor);
                    handles.endAnchor.set(endAnchor);
                    handles.setStyle(ConnectorPath.ConnectorStyle.CubicBezier);
                }
                break;

            case 3:
                // Path type 3 clears dragging before it builds a straight segment.
                setDragging(false);
                handles.setStraight(startAnchor, endAnchor);
                break;

            case 1:
            case 2:

                // Path type 2 passes firstX as true and type 1 as false. Dragging uses
                // `setOrthogonal`, and otherwise `setOrthogonalRects` is used.
                boolean firstX = getLayer().getPathType() == 2;
                if (isDragging())
                    handles.setOrthogonal(startNode.getBounds(), endNode.getBounds(), firstX);
                else
                    handles.setOrthogonalRects(startNode.getBounds(), endNode.getBounds(), firstX);

                // The same bottom-edge clipping as in tree mode, but it writes straight into
                // `handles.startAnchor` and `handles.endAnchor` because the path is already built.
                // The adjusted flags play no part here.
                if (modeOrthogonal) {
                    if (startNode.getParent() != null) {
                        if (startNode.getStyle().getShape() == 11) {
                            RectF srcRect = new RectF(getSourceTopic().getBounds());
                            ConnectorPath.PointWithDirection baseAnchor = new ConnectorPath.PointWithDirection();
                            ConnectorPath.PointWithDirection startPoint = handles.getStartArrow(srcRect, baseAnchor);
                            if (startPoint.pointY >= srcRect.bottom && startPoint.pointX >= srcRect.left && startPoint.pointX <= srcRect.right) {
                                float dy = getSourceTopic().getConnectors().getHandles().reservedPoint.y + getSourceTopic().getConnectors().getHandles().gapSize / 2.0f - startAnchor.y;
                                srcRect.inset(0, srcRect.height() / 2 - dy);
                                ConnectorPath.PointWithDirection adjustedPoint = handles.getStartArrow(srcRect, startPoint);
                                handles.startAnchor.set(adjustedPoint.pointX, adjustedPoint.pointY);
                            }
                        }
                    }

                    if (endNode.getParent() != null) {
                        if (endNode.getStyle().getShape() == 11) {
                            RectF dstRect = new RectF(endNode.getBounds());
                            ConnectorPath.PointWithDirection baseAnchor = new ConnectorPath.PointWithDirection();
                            ConnectorPath.PointWithDirection endPoint = handles.getEndArrow(dstRect, baseAnchor);
                            if (endPoint.pointY >= dstRect.bottom && endPoint.pointX >= dstRect.left && endPoint.pointX <= dstRect.right) {
                                float dy = getTopic().getConnectors().getHandles().reservedPoint.y + getTopic().getConnectors().getHandles().gapSize / 2.0f - endAnchor.y;
                                dstRect.inset(0, dstRect.height() / 2 - dy);
                                ConnectorPath.PointWithDirection adjustedPoint = handles.getEndArrow(dstRect, endPoint);
                                handles.endAnchor.set(adjustedPoint.pointX, adjustedPoint.pointY);
                            }
                        }
                    }
                }
                break;
        }
    }
}
