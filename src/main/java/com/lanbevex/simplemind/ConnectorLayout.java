/*
 * Computes connector geometry for a tree of MindNode objects by recursing from a given node and
 * writing anchors, control points, direction and style into each child's ConnectorPath. The Bezier
 * and orthogonal passes start each child's connector at the parent's extraOffset and then
 * overwrite the child's extraOffset with its reserved point before recursing, so a parent is
 * always handled before its children and the caller must set the root's extraOffset.
 * layoutConnectors instead works from node positions and passes a half-distance offset down the
 * tree. Every pass stops at null or rolled-up nodes.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

public class ConnectorLayout {

    /**
     * Adds the x distance from baseX of this node and each descendant. Example: node x 110 and one
     * child x 80 with baseX 100 give 10 + (-20) = -10, so the callers treat the subtree as lying
     * left of the base.
     */
    public static float sumSubtreeOffset(MindNode node, float baseX) {
        float sum = (node.getPosition().x - baseX);
        for (MindNode child : node.getChildren()) {
            sum += sumSubtreeOffset(child, baseX);
        }
        return sum;
    }

    /**
     * Keeps the sign of value but limits its size to the absolute value of maxMagnitude; the
     * limit's own sign is ignored. Value 50 with limit -30 gives 30, value -50 gives -30, and a
     * limit of 0 always gives 0.
     */
    public static float clampMagnitude(float value, float maxMagnitude) {
        float maxMag = Math.abs(maxMagnitude);
        float mag = Math.abs(value);
        if (mag > maxMag) {
            value = value >= 0 ? maxMag: -maxMag;
        }
        return value;
    }

    /**
     * A zero offset for the first level puts the first Bezier control at the midpoint and the
     * first orthogonal bend 20 units out.
     */
    public static void layoutBezierTree(MindNode node) {
        layoutBezierChildren(node, 0.0f);
    }

    /**
     * offset is the +20 or -20 passed down by the parent; it pushes the first control point away
     * from the start anchor.
     */
    public static void layoutBezierChildren(MindNode node, float offset) {
        if (node == null || node.isRollUp()) return;
        if (node.getLayoutType().isPositioned()) return;

        // basePos is the parent's extraOffset, which the loop sets for each child to that child's
        // reserved point before recursing.
        PointF basePos = node.extraOffset;
        RectF childRect = new RectF();

        // rootRect is null except for the root, and it is read only under the same parent-is-null
        // check.
        RectF rootRect = null;
        if (node.getParent() == null) {
            rootRect = node.getBounds();
        }

        for (MindNode child : node.getChildren()) {
            child.getMovableBounds(childRect);

            // A sum of zero or more means the subtree lies on or right of the base, which yields
            // LeftToRight.
            boolean isLeft = sumSubtreeOffset(child, basePos.x) >= 0;
            boolean isBox = child.getStyle().getShape() == 11;
            ConnectorPath path = child.getConnectors().getHandles();
            path.setHasJump(false);
            // Only visible children with shape 11 get a locked end.
            path.endLocked = !child.isHiddenByParent() && isBox;

            path.direction = isLeft ? ConnectorPath.ConnectorDirection.LeftToRight : ConnectorPath.ConnectorDirection.RightToLeft;

            PointF startAnchor = path.startAnchor;
            startAnchor.set(basePos.x, basePos.y);

            PointF endAnchor = path.endAnchor;
            PointF endReservedAnchor = path.reservedPoint;

            // For shape 11 the end sits on the bottom corner nearest the parent and the reserved
            // point on the far bottom corner, both lowered by half the gap, so grandchildren start
            // from the far side on the same line.
            if (isBox) {
                if (isLeft) {
                    endAnchor.set(childRect.left, childRect.bottom);
                    endReservedAnchor.set(childRect.right, childRect.bottom);
                } else {
                    endAnchor.set(childRect.right, childRect.bottom);
                    endReservedAnchor.set(childRect.left, childRect.bottom);
                }
                float gap = child

                        .getConnectors()
                        .getHandles()
                        .gapSize / 2.0f;
                endAnchor.y += gap;
                endReservedAnchor.y = endAnchor.y;
            } else {
                // Other shapes end at the child's position, and the reserved point is that same
                // point.
                endAnchor.set(child.getPosition());
                endReservedAnchor.set(endAnchor);
            }

            // For a root, the start moves to the root's right edge for subtrees on the right and
            // its left edge otherwise, but only when the static flag is set or the root has shape
            // 11.
            if ((DesignElement.hasDefaultFlag || node.getStyle().getShape() == 11) &&
                    node.getParent() == null) {
                if (isLeft) {
                    startAnchor.x = rootRect.right;
                } else {
                    startAnchor.x = rootRect.left;
                }
            }

            switch (child.getConnectors().getLayer().getPathType()) {
                case 0: // cubic Bezier
                    // While dragging, a custom quad replaces the computed controls, and the break
                    // skips setStyle.
                    if (child.getConnectors().isDragging()) {
                        path.setCustomQuad(startAnchor, endAnchor);
                        break;
                    }
                    PointF bc1 = path.firstControl;
                    bc1.set(startAnchor);
                    PointF bc2 = path.secondControl;
                    bc2.set(endAnchor.x, endAnchor.y);
                    // Example with start x 0 and offset 20: end x 200 gives bz 100, so bc1.x =
                    // max(20, 100) = 100 and bc2.x = min(100, 180) = 100; end x 30 gives bz 15, so
                    // bc1.x = 20 and bc2.x = min(15, 10) = 10.
                    float bz = (bc1.x + bc2.x) / 2;
                    if (offset > 0) {
                        bc1.x = Math.max(startAnchor.x + offset, bz);
                    } else if (offset < 0) {
                        bc1.x = Math.min(startAnchor.x + offset, bz);
                    } else {
                        bc1.x = bz;
                    }
                    if (isLeft) {
                        bc2.x = Math.min(bz, endAnchor.x - 20.0f);
                    } else {
                        bc2.x = Math.max(bz, endAnchor.x + 20.0f);
                    }
                    path.setStyle(ConnectorPath.ConnectorStyle.CubicBezier);
                    break;
                case 1:
                case 2: // orthogonal
                    PointF c1 = path.firstControl;
                    PointF c2 = path.secondControl;
                    c1.set(startAnchor);
                    c2.set(endAnchor);
                    // Both controls share one x, so the vertical segment sits at a single column:
                    // midpoint plus label offset while dragging, otherwise the start moved by the
                    // inherited offset or 20 toward the child at the top level.
                    if (child.getConnectors().isDragging()) {
                        c1.x = (startAnchor.x + endAnchor.x) / 2 + path.getLabelOffset().x;
                    } else {
                        if (offset != 0) {
                            c1.x += offset;
                        } else {
                            c1.x += isLeft ? 20 : -20;
                        }
                    }
                    c2.x = c1.x;
                    // Only path type 2 is routed.
                    path.setOrthoRouted(child.getConnectors().getLayer().getPathType() == 2);
                    break;
                case 3: // straight
                    // Choosing a straight line cancels any drag in progress.
                    child.getConnectors().setDragging(false);
                    path.setStyle(ConnectorPath.ConnectorStyle.Straight);
                    break;
            }

            // Path types outside 0 to 3 leave the controls untouched, but the anchors above and
            // this recursion still run.
            float xOffset = isLeft ? +20.0f : -20.0f;
            child.extraOffset.set(endReservedAnchor);
            layoutBezierChildren(child, xOffset);
        }
    }

    /**
     * currentOffset is half of this node's distance from its own parent along the connector axis;
     * with skipLayoutNodes false, nodes with positioned layouts are walked as well.
     */
    public static void layoutConnectors(MindNode node, PointF currentOffset, boolean skipLayoutNodes) {
        if (node == null || node.isRollUp()) return;
        if (skipLayoutNodes && node.getLayoutType().isPositioned()) return;

        // Every child starts from this node's own direction; Undefined is resolved per child
        // below.
        ConnectorPath.ConnectorDirection connectorDirection = node.getConnectors().getHandles().direction;

        for (MindNode child : node.getChildren()) {
            ConnectorPath connectorPath = child.getConnectors().getHandles();
            connectorPath.setHasJump(false);
            connectorPath.endLocked = false;
            // This pass uses node positions rather than extraOffset, and it does not set the
            // anchors or reserved point.
            PointF startPos = node.getPosition();
            PointF endPos = child.getPosition();
            float dx = endPos.x - startPos.x;
            float dy = endPos.y - startPos.y;

            // Clamp child offset by half distance to child node
            PointF clampedOffset = new PointF();
            // Example: an inherited x offset of 80 with dx 100 is clamped to 50; if dx is 0 the
            // offset becomes 0.
            clampedOffset.x = clampMagnitude(currentOffset.x, dx / 2);
            clampedOffset.y = clampMagnitude(currentOffset.y, dy / 2);

            PointF calculatedOffsetForChild = new PointF();

            PointF c1 = connectorPath.firstControl;
            c1.set(startPos.x, startPos.y);
            PointF c2 = connectorPath.secondControl;
            c2.set(endPos.x, endPos.y);

            connectorPath.direction = connectorDirection;
            // A tie goes horizontal. dx -50 and dy 30 give RightToLeft; dx 10 and dy -40 give
            // BottomToTop.
            if (connectorDirection == ConnectorPath.ConnectorDirection.Undefined) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    connectorPath.direction = dx >= 0 ? ConnectorPath.ConnectorDirection.LeftToRight : ConnectorPath.ConnectorDirection.RightToLeft;
                } else {
                    connectorPath.direction = dy >= 0 ? ConnectorPath.ConnectorDirection.TopToBottom : ConnectorPath.ConnectorDirection.BottomToTop;
                }
            }

            switch (connectorPath.direction) {
                case LeftToRight:
                case RightToLeft: {
                    // Example: start (0,0) and end (100,40) give c1 (50,10) and c2 (50,40).
                    c1.x = c2.x = (startPos.x + endPos.x) / 2;
                    c1.y += dy * 0.25f;
                    float ox = clampedOffset.x;
                    // The offset only applies when it points the same way as dx, and it never
                    // carries c1 past the end; an offset of 30 with dx 100 moves c1.x from 50 to
                    // 30.
                    if (ox != 0) {
                        if (ox * dx > 0) {
                            if (dx >= 0) {
                                c1.x = Math.min(endPos.x, startPos.x + ox);
                            } else {
                                c1.x = Math.max(endPos.x, startPos.x + ox);
                            }
                        }
                    }
                    // The child inherits half of this segment's length along x.
                    calculatedOffsetForChild.set((endPos.x - startPos.x) / 2, 0);
                    break;
                }
                case TopToBottom:
                case BottomToTop: {
                    c1.y = c2.y = (startPos.y + endPos.y) / 2;  // vertical Bezier
                    c1.x += dx * 0.25f;  // spread controls horizontally
                    // Same rule as the horizontal case, along y.
                    float oy = clampedOffset.y;
                    if (oy != 0) {
                        if (oy * dy > 0) {
                            if (dy >= 0) {
                                c1.y = Math.min(endPos.y, startPos.y + oy);
                            } else {
                                c1.y = Math.max(endPos.y, startPos.y + oy);
                            }
                        }
                    }
                    calculatedOffsetForChild.set(0, (endPos.y - startPos.y) / 2);
                    break;
                }
            }

            switch (child.getConnectors().getLayer().getPathType()) {
                case 0: // cubic Bezier
                    // Without a drag, the cubic uses the controls computed above.
                    if (child.getConnectors().isDragging()) {
                        connectorPath.setCustomQuad(startPos, endPos);
                     } else {
                        connectorPath.setCubic(startPos, c1, c2, endPos);
                    }
                    break;

                case 1:
                case 2: // orthogonal
                    // Both orthogonal variants are built from the two nodes' bounds rectangles,
                    // not from c1 and c2.
                    if (child.getConnectors().isDragging()) {
                        boolean isOrthoRouted = child.getConnectors().getLayer().getPathType() == 2;
                        connectorPath.setOrthogonal(node.getBounds(), child.getBounds(), isOrthoRouted);
                    } else {
                        boolean isOrthoRouted = child.getConnectors()
                                .getLayer()
                                .getPathType() == 2;
                        connectorPath.setOrthogonalRects(node.getBounds(), child.getBounds(), isOrthoRouted);
                    }
                    break;

                case 3: // straight
                    child.getConnectors().setDragging(false);
                    connectorPath.setStraight(startPos, endPos);
                    break;
            }

            layoutConnectors(child, calculatedOffsetForChild, skipLayoutNodes);
        }
    }

    /**
     * The top call has no inherited offset, so clamping leaves the controls at their midpoints.
     */
    public static void layoutConnectorsDefault(MindNode node, boolean skipLayoutNodes) {
        PointF basePos = new PointF();
        layoutConnectors(node, basePos, skipLayoutNodes);
    }

    /**
     * Starts the orthogonal pass with a zero offset at the given node.
     */
    public static void layoutOrthogonalTree(MindNode node) {
        layoutOrthogonalChildren(node, 0.0f);
    }

    /**
     * currentOffset is the +20 or -20 from the parent and only affects the Bezier case below.
     */
    public static void layoutOrthogonalChildren(MindNode node, float currentOffset) {
        if (node == null || node.isRollUp()) return;
        if (node.getLayoutType().isPositioned()) return;

        PointF basePos = node.extraOffset;
        RectF childRect = new RectF();

        RectF rootRect = null;
        if (node.getParent() == null) {
            rootRect = node.getBounds();
        }

        for (MindNode child : node.getChildren()) {
            child.getMovableBounds(childRect);

            boolean isLeft = ConnectorLayout.sumSubtreeOffset(child, basePos.x) >= 0;
            ConnectorPath connectorPath = child.getConnectors().getHandles();
            connectorPath.setHasJump(false);
            // Unlike the Bezier pass, any visible child gets a locked end, whatever its shape.
            connectorPath.endLocked = !child.isHiddenByParent();

            connectorPath.direction = isLeft ? ConnectorPath.ConnectorDirection.LeftToRight : ConnectorPath.ConnectorDirection.RightToLeft;

            PointF startPos = connectorPath.startAnchor;
            startPos.set(basePos.x, basePos.y);

            PointF endPos = connectorPath.endAnchor;
            PointF endReservedPoint = connectorPath.reservedPoint;

            endPos.set(child.getPosition());

            // The text top offset is used as a horizontal inset from the child's movable bounds.
            float textTop = child
                    .getTextTopOffset();
            endReservedPoint.y = endPos.y;
            // Example with left 100, right 180 and inset 5 for a subtree on the right: the end x
            // becomes 105, and the reserved x is 175 if the child has expanded children, else the
            // child's own x.
            if (isLeft) {
                if (child.getChildCount() != 0 && !child.isRollUp()) {
                    endReservedPoint.x = childRect.right - textTop;
                } else {
                    endReservedPoint.x = endPos.x;
                }
                endPos.x = childRect.left + textTop;
            } else {
                if (child.getChildCount() != 0 && !child.isRollUp()) {
                    endReservedPoint.x = childRect.left + textTop;
                } else {
                    endReservedPoint.x = endPos.x;
                }
                endPos.x = childRect.right - textTop;
            }

            // With root bounds right 200 and inset 10, the edge is 190; an end x of 215 (beyond
            // 210) moves the start to 190, while 205 leaves it at the base point.
            if (node.getParent() == null) {
                float offset = node
                        .getTextTopOffset();
                if (endPos.x > rootRect.right - offset + 20) {
                    startPos.x = rootRect.right - offset;
                } else if (endPos.x < rootRect.left + offset - 20) {
                    startPos.x = rootRect.left + offset;
                }
            }

            switch (child.getConnectors().getLayer().getPathType()) {
                case 0: // cubic Bezier
                    if (child.getConnectors().isDragging()) {
                        connectorPath.setCustomQuad(startPos, endPos);
                        break;
                    }
                    PointF bc1 = connectorPath.firstControl;
                    bc1.set(startPos);
                    PointF bc2 = connectorPath.secondControl;
                    bc2.set(endPos.x, endPos.y);
                    float bz = (bc1.x + bc2.x) / 2;
                    if (currentOffset > 0) {
                        bc1.x = Math.max(startPos.x + currentOffset, bz);
                    } else if (currentOffset < 0) {
                        bc1.x = Math.min(startPos.x + currentOffset, bz);
                    } else {
                        bc1.x = bz;
                    }
                    if (isLeft) {
                        bc2.x = Math.min(bz, endPos.x - 20.0f);
                    } else {
                        bc2.x = Math.max(bz, endPos.x + 20.0f);
                    }
                    connectorPath.setStyle(ConnectorPath.ConnectorStyle.CubicBezier);
                    break;
                case 1:
                case 2: // orthogonal

                    // These routes come from the bounds rectangles; the anchors set above are not
                    // passed in.
                    boolean isOrthoRouted = child.getConnectors().getLayer().getPathType() == 2;
                    if (child.getConnectors().isDragging()) {
                        connectorPath.setOrthogonal(node.getBounds(), child.getBounds(), isOrthoRouted);
                    } else {
                        connectorPath.setOrthogonalRects(node.getBounds(), child.getBounds(), isOrthoRouted);
                    }
                    break;

                case 3: // straight
                    child.getConnectors().setDragging(false);
                    connectorPath.setStyle(ConnectorPath.ConnectorStyle.Straight);
                    break;
            }

            // The reserved point becomes the start for this child's children, and the ±20 pushes
            // their first Bezier control outward.
            float xoff = isLeft ? +20.0f : -20.0f;
            child.extraOffset.set(endReservedPoint);
            layoutOrthogonalChildren(child, xoff);
        }
    }
}
