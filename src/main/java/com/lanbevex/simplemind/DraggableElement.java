/*
 * Models a connector element drawn between a source topic and a target topic, which it reads from
 * getSourceTopic and getTopic. Its path lives in `handles`. Bounds, anchor and hit tests all read
 * that path. When the path is empty and both ends exist, the path is first set to a straight line
 * between the two topic anchors. `layer` holds the line style; updateLayout turns that style's
 * stroke width and path cap into the path's gapSize and jumpWidth. Edits to the layer call back
 * into onChanged, which asks the owner to redraw. In this class both topic getters return null, so
 * bounds are empty and the anchor is (0,0) unless a subclass overrides them.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import unnamed.ContentItem;

public class DraggableElement extends ShapeContainer implements DeferredFlags.Listener {

    public final ConnectorPath handles = new ConnectorPath();
    /**
     * getBounds returns this same object on every call. A caller that keeps the result must copy
     * it, because the next call overwrites it.
     */
    public final RectF boundsBuffer = new RectF();
    /**
     * getAnchor hands out this same point on every call, so the values change on the next call.
     */
    public final PointF centerBuffer = new PointF();

    /**
     * The element listens to its own style, so any style change leads to a redraw request through
     * onChanged.
     */
    public final LineStyle layer;

    /**
     * Delegates to getTopic, so a subclass that overrides getTopic changes the color lookup in
     * getShape as well.
     */
    public MindNode getTargetTopic() {
        return getTopic();
    }
    public MindNode getTopic() {
        return null;
    }

    public MindNode getSourceTopic() {
        return null;
    }

    public DraggableElement(MindMapEditor owner) {
        super(owner);
        // Cross-link connections copy the owner's line style, while every other kind copies the
        // relation styles.
        if (this instanceof CrossLinkConnection)
            this.layer = new LineStyle(owner.getSecondaryStack().getLineStyle());
        else
            this.layer = new LineStyle(owner.getSecondaryStack().getRelationStyles());
        this.layer.setListener(this);
    }

    /**
     * Path type 3 is replaced by type 1 and flag 2 is set before the label offset moves, so the
     * drag works on a type-1 path.
     */
    public void startDrag(PointF touchPoint) {
        dragging = true;
        if (layer.getPathType() == 3) {
            layer.setFlag(2, true);
            layer.setPathType(1);
        }
        handles.updateLabelOffset(touchPoint);
        owner.requestRedraw(this);
    }

    @Override
    public RectF getBounds() {
        MindNode sourceTopic = getSourceTopic();
        MindNode targetTopic = getTopic();
        // When both ends exist, the bounds come from the path. The path is first filled with a
        // straight line if it is still empty, so the bounds are never taken from an empty path.
        if (sourceTopic != null && targetTopic != null) {
            if (handles.isEmpty())
                handles.setStraight(sourceTopic.getAnchor(), targetTopic.getAnchor());
            boundsBuffer.set(handles.getBounds());
            // Grows the rect by 1 on each side. For example, path bounds (10,10,50,30) become
            // (9,9,51,31).
            boundsBuffer.inset(-1, -1);
        } else if (targetTopic != null)
            boundsBuffer.set(targetTopic.getBounds());
        else if (sourceTopic != null)
            boundsBuffer.set(sourceTopic.getBounds());
        else
            boundsBuffer.setEmpty();
        return boundsBuffer;
    }

    /**
     * Adds the handle positions to the caller's rect, but only while a drag is in progress.
     */
    public void layoutBounds(RectF bounds) {
        if (dragging)
            handles.addHandlesToBounds(bounds);
    }

    public boolean dragging;

    /**
     * Returns false when adjustable relation paths are off. Cross links always pass. Other kinds
     * need a target topic without free layout.
     */
    public boolean canCrossLink() {
        if (!StyleManager.getInstance().isAdjustableRelationPaths())
            return false;
        if (getKind() == ElementKind.CrossLink)
            return true;
        final MindNode topic = getTopic();
        if (topic == null)
            return false;

        return !topic.hasFreeLayout();
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        if (this.dragging != dragging) {
            this.dragging = dragging;
            owner.requestRedraw(this);
        }
    }

    @Override
    public PointF getAnchor() {
        MindNode sourceTopic = getSourceTopic();
        MindNode targetTopic = getTopic();
        if (sourceTopic != null && targetTopic != null) {
            // Fills the path the same way getBounds does, so the anchor is the path's center even
            // if getBounds was never called.
            if (handles.isEmpty())
                handles.setStraight(sourceTopic.getAnchor(), targetTopic.getAnchor());
            centerBuffer.set(handles.getCenterPoint());
        } else if (targetTopic != null)
            centerBuffer.set(targetTopic.getAnchor());
        else if (sourceTopic != null)
            centerBuffer.set(sourceTopic.getAnchor());
        else
            centerBuffer.set(0, 0);
        return centerBuffer;
    }

    /**
     * Returns a color. It is the layer's color, or the target topic's border color when the layer
     * color is transparent and a target exists.
     */
    public int getShape() {
        int targetShape = getLayer().getColor();
        if (targetShape == DeferredFlags.transparent) {
            MindNode targetTopic = getTargetTopic();
            if (targetTopic != null)
                targetShape = targetTopic.getBorderColor();
        }
        return targetShape;

    }

    @Override
    public void reset() {
        layer.reset();
    }

    /**
     * Clears from the layer flags the bits set in `level`. For example, flags 0b111 with level
     * 0b010 give 0b101.
     */
    @Override
    public void setLevel(int level) {
        layer.setFlags(layer.getFlags() & ~level);
    }

    @Override
    public void onChanged() {
        owner.requestRedraw(this);
    }

    public LineStyle getLayer() {
        return layer;
    }

    /**
     * Path types 1 and 2 keep a gap of 0 and the raw stroke width. With stroke 3, cap 7 gives gap
     * max(4, round(5.5)) = 6. Cap 8 gives stroke 3 + 12 = 15 and gap -6.
     */
    public void updateLayout() {
        float strokeWidth = layer.getStrokeWidth();
        int gapWidth = 0;
        int pathType = layer.getPathType();
        switch (pathType) {
            case 1:
            case 2:
                /* no op */
                break;
            default:
                // Only caps 7, 8 and 9 change the values, and only when hasIcon reports true.
                if (hasIcon())
                    switch (layer.getPathCap()) {
                        case 7:
                            gapWidth = Math.max(4, Math.round(strokeWidth + 2.5f));
                            break;
                        case 8:
                            gapWidth = Math.max(4, Math.round(strokeWidth + 2.5f));
                            strokeWidth += gapWidth * 2;
                            gapWidth = -gapWidth;
                            break;
                        case 9:
                            final MindNode targetTopic = getTopic();
                            if (targetTopic != null) {
                                // For a cross link, the depth is raised to at least the source
                                // depth plus one. For example, target depth 1 with source depth 2
                                // gives 3.
                                int capDepth = targetTopic.getDepth();
                                if (this instanceof CrossLinkConnection && getSourceTopic() != null)
                                    capDepth = Math.max(capDepth, getSourceTopic().getDepth() + 1);

                                // Depth 1 gives capWidth 4, so gap 3 and stroke + 6. Depth 4 gives
                                // capWidth 1, so gap 1 and stroke + 0. At depth 5 or more nothing
                                // changes.
                                int capWidth = 5 - capDepth;
                                if (capWidth >= 1) {
                                    gapWidth = capWidth == 4 ? 3 : 1;
                                    strokeWidth += (4 - capDepth) * 2;
                                }
                            }
                            break;
                    }
        }

        // The results are stored on the path, which reads them when it is laid out and drawn.
        handles.gapSize = strokeWidth;
        handles.jumpWidth = gapWidth;
    }

    /**
     * Cap 9 always reports true. Caps 7 and 8 report true when flag 1 is set. Without flag 1 they
     * report false only for a root source topic with a list-like layout.
     */
    public boolean hasIcon() {
        final int pathCap = layer.getPathCap();
        if (pathCap == 9)
            return true;
        final boolean result = pathCap == 7 || pathCap == 8;
        if (!result || layer.hasFlag(1))
            return result;
        // special case: hide start-end jump for child links
        final MindNode sourceTopic = getSourceTopic();
        return sourceTopic == null || sourceTopic.getParent() != null
                || !sourceTopic.getLayoutType().isListLike();
    }

    public ConnectorPath getHandles() {
        return handles;
    }

    public boolean isConnected() {
        return getSourceTopic() != null && getTopic() != null;
    }

    /**
     * Only movable elements are hit. An item found at the point is returned before the connector
     * path itself is tested.
     */
    public DesignElement hitTest(PointF point) {
        if (isMovable()) {
            ContentItem result = findItemAt(point, null);
            if (result != null)
                return result;
            if (handles.hitTest(point))
                return this;
        }
        return null;
    }

    /**
     * A null rect counts as intersecting any movable element. Otherwise the test rect is the path
     * bounds grown by 2, with 20×20 squares added around the jump point and the locked end point
     * when those are active.
     */
    public boolean intersectsRect(RectF boundsRect) {
        if (!isMovable())
            return false;

        if (boundsRect == null)
            return true;

        RectF bounds = handles.getBounds();
        bounds.inset(-2, -2);
        if (handles.hasJump()) {
            PointF jumpFocusPoint = handles.previousPoint;
            bounds.union(jumpFocusPoint.x - 10, jumpFocusPoint.y - 10, jumpFocusPoint.x + 10, jumpFocusPoint.y + 10);
        }
        if (handles.endLocked) {
            PointF lockFocusPoint = handles.reservedPoint;
            bounds.union(lockFocusPoint.x - 10, lockFocusPoint.y - 10, lockFocusPoint.x + 10, lockFocusPoint.y + 10);
        }
        getHandles().addHandlesToBounds(bounds);
        return RectF.intersects(bounds, boundsRect);
    }

}
