/*
 * Represents a group drawn around a set of mind-map nodes: it computes an enclosing shape from its
 * qualifying members and tests clicks against it. updateBounds unions the member bounds, pads them
 * by the style depth, then reshapes the rectangle or builds a convex hull according to the fill
 * mode. hitTest reads the same fill mode and whatever bounds or hull the last updateBounds stored,
 * so bounds must be refreshed after membership or style changes. Style changes, addChild and
 * removeChild ask the owner to redraw the group.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import unnamed.ContentItem;
import unnamed.HitTestUtils;
import unnamed.StyleSettings;

public class NodeGroupItem extends DesignElement implements DeferredFlags.Listener {
    /**
     * Holds the outer shape rectangle from the last updateBounds. scratchBounds is a reusable
     * rectangle that hitTest pads by half the stroke width.
     */
    public final RectF bounds;
    public final RectF scratchBounds;
    public final PointF center;
    /**
     * Convex hull from rebuildSelection. updateBounds resets it to null and rebuilds it only for
     * fill modes 6 and 7.
     */
    public LinePoints hitShape;
    public final ArrayList<MindNode> children;
    /**
     * True once updateBounds has found at least one qualifying node. While it is false, the group
     * is neither movable nor hit.
     */
    public boolean hasNodes;

    public final StyleSettings settings = new StyleSettings();

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public PointF getAnchor() {
        center.set(bounds.centerX(), bounds.centerY());
        return center;
    }

    public DesignElement hitTest(PointF a_position_) {
        if (!hasNodes) return null;

        scratchBounds.set(bounds);
        // Grows the test area by half the stroke width so clicks on the outline count; a stroke of
        // 4 widens each side by 2.
        float half = settings.getStrokeWidth() / 2.0f;
        if (half > 0.0f) scratchBounds.inset(-half, -half);

        int fillMode = settings.getFillMode();
        switch(fillMode) {
            case 0:
            case 1:
            case 5:
                if (!scratchBounds.contains(a_position_.x, a_position_.y)) return null;
                break;
            case 2:
            case 3:
                if (!HitTestUtils.isInsideEllipse(scratchBounds, a_position_)) return null;
                break;
            case 4:
                if (!scratchBounds.contains(a_position_.x, a_position_.y) ||
                        !HitTestUtils.isInsideDiamond(scratchBounds, a_position_)) return null;
                break;
            case 6:
            case 7:
                // these modes outline the grouped nodes with a hull shape
                if (!scratchBounds.contains(a_position_.x, a_position_.y) ||
                        hitShape == null || !hitShape.containsPoint(a_position_)) return null;
                break;
            // Any other fill mode, such as 8, never hits.
            default:
                return null;
        }
        return this;
    }

    public NodeGroupItem(MindMapEditor a_owner_) {
        super(a_owner_);
        // Registers for style changes so onChanged can request a redraw.
        settings.setListener(this);
        children = new ArrayList<>();
        bounds = new RectF();
        scratchBounds = new RectF();
        center = new PointF();
        hitShape = null;
    }

    public StyleSettings getSettings() {
        return settings;
    }

    @Override
    public boolean isMovable() {
        return hasNodes;
    }

    /**
     * Appends without a duplicate check and without a redraw request, unlike addChild.
     */
    public void addChildren(ArrayList<MindNode> a_children_) {
        children.addAll(a_children_);
    }

    /**
     * Removes without a redraw request; removeChild is the variant that redraws when something was
     * removed.
     */
    public void detachChild(MindNode a_child_) { children.remove(a_child_); }

    public void addChild(MindNode a_child_) {
        if (!children.contains(a_child_)) {
            children.add(a_child_);
            owner.requestRedraw(this);
        }
    }
    public ArrayList<MindNode> getChildren() { return children; }


    public boolean containsChild(MindNode a_node_) { return children.contains(a_node_); }

    public boolean containsAny(ArrayList<MindNode> a_child_nodes_) {
        for (MindNode node: a_child_nodes_)
            if (children.contains(node)) return true;
        return false;
    }

    public void removeChild(MindNode a_node_) {
        if (children.remove(a_node_)) owner.requestRedraw(this);
    }

    public void updateBounds() {
        hasNodes = false;
        // Reset so that a group whose nodes all fail containsNodeInGroup ends with empty bounds
        // and hasNodes false.
        bounds.set(0,0,0, 0);
        RectF tempBounds = new RectF();
        for (MindNode node: children) {
            if (!containsNodeInGroup(node)) continue;
            if (!node.isHiddenByParent()) node.getFullBounds(tempBounds);
            else {
                // A node hidden by its parent has no visible bounds. It contributes a 0.1-unit
                // square at its connector end anchor, which keeps that point inside the union.
                PointF pointPosition = node.getConnectors().getHandles().endAnchor;
                tempBounds.left = pointPosition.x;
                tempBounds.top = pointPosition.y;
                tempBounds.right = tempBounds.left + 0.1f;
                tempBounds.bottom = tempBounds.top + 0.1f;
            }
            // The first node's bounds seed the rectangle. Unioning with the zeroed rectangle
            // instead would pull the origin into the bounds.
            if (!hasNodes) {
                hasNodes = true;
                bounds.set(tempBounds);
            } else bounds.union(tempBounds);
        }
        if (hasNodes) {
            // The negative inset grows each side by the depth; depth 10 turns a 100x50 rectangle
            // into 120x70.
            bounds.inset(-settings.getDepth(), -settings.getDepth());
            hitShape = null;
            int fillMode = settings.getFillMode();

            switch(fillMode) {
                case 6:
                case 7:
                    rebuildSelection();
                    break;
                case 0:
                    // Adds 7 more units on every side. Mode 1 keeps the depth-padded rectangle
                    // unchanged.
                    bounds.inset(-7f , -7f);
                    break;
                case 2:
                {
                    // Scales the box into an ellipse bound around the same centre; a 100x50 box
                    // becomes 130x70.5.
                    float halfWidth = bounds.width() * 1.3f / 2.0f;
                    float halfHeight = bounds.height() * 1.41f / 2.0f;
                    PointF center = getAnchor();
                    bounds.set(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
                }
                break;
                case 3:
                {
                    // Uses the diagonal as the diameter so the circle passes through the box
                    // corners; a 60x80 box gives radius 50 and a 100x100 square.
                    float radius = (float)Math.hypot(bounds.width(), bounds.height()) / 2.0f;
                    PointF center = getAnchor();
                    bounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
                }
                break;
                case 4:
                {
                    // Sizes a diamond whose edges at the tan 30 slope pass through the box
                    // corners. A 100x57.7 box gives half sizes 100 and 57.7, so the diamond is 200
                    // wide and about 115 high.
                    float halfWidth = (bounds.width() + bounds.height() / TAN_30) / 2.0f;
                    float halfHeight = halfWidth * TAN_30;
                    PointF center = getAnchor();
                    bounds.set(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
                }
                break;
                case 5:
                {
                    float halfWidth = bounds.width() * 1.335766423357664f / 2.0f;
                    float halfHeight = bounds.height() * 1.4857142857142858f / 2.0f;
                    PointF center = getAnchor();
                    bounds.set(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
                }
                break;
            }
        }
    }

    /**
     * A node counts as a member if it is movable, or if it is hidden by a parent that is movable
     * and not rolled up.
     */
    public final boolean containsNodeInGroup(MindNode a_node_) {
        return a_node_.isMovable() || (a_node_.isHiddenByParent() &&
                a_node_.getParent() != null &&
                a_node_.getParent().isMovable() && !a_node_.getParent().isRollUp());
    }

    @Override
    public void onChanged() {
        owner.requestRedraw(this);
    }

    @Override
    public ElementKind getKind() {
        return ElementKind.NodeGroup;
    }

    public static final float TAN_30 = (float) Math.tan(Math.PI / 6.0);

    public final void rebuildSelection() {
        hitShape = null;
        hitShape = new LinePoints();

        OutlinePolygon selectedPath = new OutlinePolygon();
        selectedPath.setMargin(settings.getDepth());
        for (MindNode node: children) {
            if (!containsNodeInGroup(node)) continue;
            if (!node.isHiddenByParent()) {
                // Collects the corners of the node's bounds and of each of its content items;
                // hidden nodes add only their connector end anchor.
                selectedPath.addRectCorners(node.getBounds());
                if (node.hasItems()) {
                    for (ContentItem item: node.getItems())
                        selectedPath.addRectCorners(item.getBounds());
                }
            } else {
                PointF pointPosition = node.getConnectors().getHandles().endAnchor;
                selectedPath.addPoint(pointPosition);
            }

            // Connector item corners are added only when the node's parent is also in the group,
            // so the hull spans links between members.
            if (node.getParent() != null && children.contains(node.getParent())) {
                if (node.getConnectors().hasItems()) {
                    for (ContentItem item: node.getConnectors().getItems())
                        selectedPath.addRectCorners(item.getBounds());
                }
            }
        }
        // The hull of all gathered points becomes the shape hitTest checks in modes 6 and 7.
        hitShape.setPoints(selectedPath.convexHull());
    }

    public LinePoints getSelection() {
        return hitShape;
    }
}
