/*
 * Works out where a dragged set of topics would land in a mind map for a given pointer point, and
 * writes the answer into the editor's insertion hint. findTarget or locate picks a locator
 * subclass from the root topic's layout type, stores the pointer in dragPoint and calls findIn on
 * the root. findIn searches descendants depth-first before testing gaps and edge strips around the
 * topic's own children. A child with a different layout gets a fresh locator for that layout,
 * given a copy of dragPoint, so each subtree is hit-tested by its own rules. The shared helpers
 * reuse the scratch rectangles, and each successful test overwrites the hint's area, position,
 * target, index and reversed fields, which callers sometimes adjust afterwards.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Base of the per-layout locators: holds the drag point, scratch rectangles and orientation flags
 * that the gap and edge-strip helpers read, while each subclass supplies findIn.
 */
public class DropLocator {

    /**
     * Editor whose insertion hint is written; also handed to the nested locators built for
     * children with other layouts.
     */
    public final MindMapEditor container;
    /**
     * Hint taken from the container at construction; every helper that matches writes into it, and
     * locate sets its active flag.
     */
    public final PlacementHint result;

    /**
     * Children of a topic stack in columns here, so gap tests use the vertical helpers, while the
     * root and manually placed topics split their children into a right-hand and a left-hand group
     * by x position.
     */
    public static class HorizontalLocator extends DropLocator {

        public HorizontalLocator(MindMapEditor container, MindNode root) {
            super(container, root);
        }

        /**
         * Searches the subtree first and only then tries the manual-placement strip beside the
         * root, which needs the drag to start from one of the root's children.
         */
        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            MindNode child = findInChildrenH(topic, forDrag);
            if (child == null)
                child = findManualH(topic, forDrag);
            return child;
        }

        /**
         * Splits a root or manually placed topic's children at the first movable child left of its
         * position: children before that index form the right-hand group, the rest the left-hand
         * group. Gaps are tested in each group separately, so no gap is formed across the seam
         * between the groups. Example: with five children and child 3 the first on the left, gaps
         * 1..2 are tried, then 4..4, then the 40-unit strips around child 2 and child 3, reported
         * as InBetween at index 3.
         */
        public final MindNode findSlotH(MindNode topic) {
            float x = topic.getPosition().x;
            final int count = topic.getChildCount();
            // Stays -1 when no movable child lies left of the position, meaning all children form
            // one group.
            int offset = -1;
            // first visible child lying left of the topic's center
            for (int i = 0; i < count; ++i) {
                final MindNode child = topic.getChild(i);
                if (child.isMovable()) {
                    if (child.getPosition().x < x) {
                        offset = i;
                        break;
                    }
                }
            }
            if (offset < 0) {
                // No split, so gaps across all children are tested.
                return findBetweenV(topic, 1, topic.getChildCount() - 1);
            } else if (offset > 0) {
                // Gaps inside the right-hand group only, the last pair being offset-2 and
                // offset-1.
                MindNode child = findBetweenV(topic, 1, offset - 1);
                if (child != null)
                    return child;
            }
            // Clockwise automatic placement treats the left-hand group as running upward, each
            // child above the one before it; the flag is cleared right after so later gap tests in
            // this locator use top-to-bottom order.
            boolean refInOffset = topic.getBranchPlacement() == MindNode.BranchPlacement.AutomaticCW;
            reversedList = refInOffset;
            // When offset is 0 this covers every gap from index 1, just like the unsplit case.
            MindNode child = findBetweenV(topic, offset + 1, topic.getChildCount() - 1);
            reversedList = false;
            if (child != null)
                return child;
            // The seam between the groups has no gap rectangle, so 40-unit strips below the last
            // right-hand child and beside the first left-hand child stand in for it; a hit is
            // reported as InBetween at the first left-hand index.
            if (offset > 0) {
                child = findAfterV(topic, offset - 1, 40.0f);
                if (child == null) {
                    if (refInOffset)
                        child = findAfterV(topic, offset, 40.0f);
                    else
                        child = findBeforeV(topic, offset, 40.0f);
                }
                if (child != null) {
                    result.position = PlacementHint.Position.InBetween;
                    result.index = offset;
                }
            }
            return child;
        }

        /**
         * Fallback for a root with manual branch placement when the drag started from one of the
         * root's own children: offers a 40-unit strip just outside the root's bounds on the side
         * where the dragged topic sits. dragPoint is not tested, so once the checks pass this
         * returns the root. Example: bounds 100..300 across with the item right of the root's x
         * gives a strip 300..340, ToRight, index 0.
         */
        public final MindNode findManualH(MindNode topic, MindNode forDrag) {
            MindNode manualTopic = forDrag.getParent();
            // Only a child of a manually placed root qualifies.
            if (manualTopic != root || manualTopic.getBranchPlacement() != MindNode.BranchPlacement.Manual)
                return null;
            // the drop target must lie inside the manually placed topic's subtree
            MindNode t = topic;
            // Walks up the ancestors; t ends null when topic lies outside the root's subtree.
            for (; t != null && t != manualTopic; t = t.getParent());
            if (t == null)
                return null;
            manualTopic.getMovableBounds(dropArea);
            result.targetTopic = manualTopic;
            result.reversed = true;
            float itemX = forDrag.getPosition().x;
            float hintX = manualTopic.getPosition().x;
            // forDrag is a child of manualTopic here, so the child count is at least 1 and the
            // left-side index is never negative.
            if (itemX >= hintX) {
                dropArea.left = dropArea.right;
                dropArea.right = dropArea.left + 40.0f;
                result.position = PlacementHint.Position.ToRight;
                result.index = 0;
            } else {
                dropArea.right = dropArea.left;
                dropArea.left = dropArea.right - 40.0f;
                result.position = PlacementHint.Position.ToLeft;
                result.index = manualTopic.getChildCount() - 1;
            }
            result.area.set(dropArea);
            return manualTopic;
        }

        /**
         * Depth-first: every child subtree gets a chance before gaps around this topic's own
         * children are tested, so deeper targets win. Collapsed, unmovable or childless topics
         * yield nothing.
         */
        public final MindNode findInChildrenH(MindNode topic, MindNode forDrag) {
            if (!topic.isMovable() || topic.getChildCount() == 0 || topic.isRollUp())
                return null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                MindNode.LayoutType childLayoutType = child.getLayoutType();
                MindNode foundTopic;
                // Children sharing this layout recurse in place; others get a locator for their
                // own layout, which needs dragPoint copied because a new PointF starts at the
                // origin.
                if (childLayoutType == MindNode.LayoutType.ParentDefined
                        || childLayoutType == MindNode.LayoutType.Horizontal) {
                    foundTopic = findInChildrenH(child, forDrag);
                } else {
                    DropLocator adapter = DropLocator.create(container, child);
                    adapter.dragPoint.set(dragPoint);
                    foundTopic = adapter.findIn(child, forDrag);
                }
                if (foundTopic != null)
                    return foundTopic;
            }
            MindNode targetTopic;
            // The root and manually placed topics may have children on both sides and need the
            // split search; other topics hold a single column.
            if (topic.getParent() == null || topic.getBranchPlacement() == MindNode.BranchPlacement.Manual) {
                targetTopic = findSlotH(topic);
            } else {
                targetTopic = findBetweenV(topic, 1, topic.getChildCount() - 1);
            }
            // Edge strips 16 units tall: above the first child, then for a clockwise root before
            // the last child of the upward group, otherwise below the last child.
            if (targetTopic == null) {
                targetTopic = findBeforeV(topic, 0, 16.0f);
                if (targetTopic == null) {
                    if (topic.getParent() == null && topic.getBranchPlacement() == MindNode.BranchPlacement.AutomaticCW) {
                        // On a hit the position is changed to BeforeReverted while the index stays
                        // that of the last child.
                        targetTopic = findBeforeV(topic, topic.getChildCount() - 1, 16.0f);
                        if (targetTopic != null)
                            result.position = PlacementHint.Position.BeforeReverted;
                    } else {
                        targetTopic = findAfterV(topic, topic.getChildCount() - 1, 16.0f);
                    }
                }
            }
            return targetTopic;
        }
    }

    /**
     * Mirror of HorizontalLocator for children laid out in rows: gap tests use the horizontal
     * helpers and the root or manual split is by y.
     */
    public static class VerticalLocator extends DropLocator {

        public VerticalLocator(MindMapEditor container, MindNode root) {
            super(container, root);
        }

        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            MindNode child = findInChildrenV(topic, forDrag);
            if (child == null)
                child = findManualV(topic, forDrag);
            return child;
        }

        /**
         * Same two-group search as findSlotH, split at the first movable child below the topic's
         * y; no reversed order is applied to the second group, and flowReversed is never set on
         * this locator, so all horizontal gaps run left to right.
         */
        private MindNode findSlotV(MindNode topic) {
            float y = topic.getPosition().y;
            final int count = topic.getChildCount();
            int offset = -1;
            // first visible child lying below the topic's center
            for (int i = 0; i < count; ++i) {
                final MindNode child = topic.getChild(i);
                if (child.isMovable()) {
                    if (child.getPosition().y > y) {
                        offset = i;
                        break;
                    }
                }
            }
            if (offset < 0) {
                return findBetweenH(topic, 1, topic.getChildCount() - 1);
            } else if (offset > 0) {
                MindNode child = findBetweenH(topic, 1, offset - 1);
                if (child != null)
                    return child;
            }
            MindNode child = findBetweenH(topic, offset + 1, topic.getChildCount() - 1);
            if (child != null)
                return child;
            if (offset > 0) {
                child = findAfterH(topic, offset - 1, 40.0f);
                if (child == null)
                    child = findBeforeH(topic, offset, 40.0f);
                if (child != null) {
                    result.position = PlacementHint.Position.InBetween;
                    result.index = offset;
                }
            }
            return child;
        }

        /**
         * Vertical counterpart of findManualH, but the 40-unit strip lies inside the root's
         * bounds: along its top edge when the dragged item is at or above the root, along its
         * bottom edge otherwise. Example: bounds top 0 and bottom 300 give 0..40 or 260..300. As
         * in the horizontal case, dragPoint is not tested.
         */
        private MindNode findManualV(MindNode topic, MindNode forDrag) {
            MindNode manualTopic = forDrag.getParent();
            if (manualTopic != root || manualTopic.getBranchPlacement() != MindNode.BranchPlacement.Manual)
                return null;
            // the drop target must lie inside the manually placed topic's subtree
            MindNode t = topic;
            for (; t != null && t != manualTopic; t = t.getParent());
            if (t == null)
                return null;
            manualTopic.getMovableBounds(dropArea);
            result.targetTopic = manualTopic;
            result.reversed = false;
            float itemY = forDrag.getPosition().y;
            float hintY = manualTopic.getPosition().y;
            if (itemY <= hintY) {
                dropArea.bottom = dropArea.top + 40.0f;
                result.position = PlacementHint.Position.ToRight;
                result.index = 0;
            } else {
                dropArea.top = dropArea.bottom - 40.0f;
                result.position = PlacementHint.Position.ToLeft;
                result.index = manualTopic.getChildCount() - 1;
            }
            result.area.set(dropArea);
            return manualTopic;
        }

        /**
         * Same search order as findInChildrenH, using the horizontal gap helpers and a plain
         * fallback of the leading edge of the first child, then the trailing edge of the last.
         */
        private MindNode findInChildrenV(MindNode topic, MindNode forDrag) {
            if (!topic.isMovable() || topic.getChildCount() == 0 || topic.isRollUp())
                return null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                MindNode.LayoutType childLayoutType = child.getLayoutType();
                MindNode foundTopic;
                if (childLayoutType == MindNode.LayoutType.ParentDefined
                        || childLayoutType == MindNode.LayoutType.Vertical) {
                    foundTopic = findInChildrenV(child, forDrag);
                } else {
                    DropLocator adapter = DropLocator.create(container, child);
                    adapter.dragPoint.set(dragPoint);
                    foundTopic = adapter.findIn(child, forDrag);
                }
                if (foundTopic != null)
                    return foundTopic;
            }
            MindNode targetTopic;
            if (topic.getParent() == null || topic.getBranchPlacement() == MindNode.BranchPlacement.Manual) {
                targetTopic = findSlotV(topic);
            } else {
                targetTopic = findBetweenH(topic, 1, topic.getChildCount() - 1);
            }
            if (targetTopic == null) {
                targetTopic = findBeforeH(topic, 0, 16.0f);
                if (targetTopic == null)
                    targetTopic = findAfterH(topic, topic.getChildCount() - 1, 16.0f);
            }
            return targetTopic;
        }
    }

    /**
     * Single-column list layout; the column direction is fixed from the root at construction and
     * used for gaps and edge strips throughout the list.
     */
    public static class ListLocator extends DropLocator {

        public ListLocator(MindMapEditor container, MindNode root) {
            super(container, root);
            // A list not oriented to the top grows upward, so each child sits above the one before
            // it.
            reversedList = !MapLayoutEngine.isTopOriented(root);
        }

        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            if (!topic.isMovable() || topic.getChildCount() == 0 || topic.isRollUp())
                return null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                MindNode.LayoutType childLayoutType = child.getLayoutType();
                MindNode foundTopic;
                if (childLayoutType == MindNode.LayoutType.ParentDefined
                        || childLayoutType == MindNode.LayoutType.List) {
                    // Recursion keeps this same locator, so the root's orientation also governs
                    // list-shaped descendants.
                    foundTopic = findIn(child, forDrag);
                } else {
                    DropLocator adapter = DropLocator.create(container, child);
                    adapter.dragPoint.set(dragPoint);
                    foundTopic = adapter.findIn(child, forDrag);
                }
                if (foundTopic != null)
                    return foundTopic;
            }
            MindNode targetTopic;
            targetTopic = findBetweenV(topic, 1, topic.getChildCount() - 1);
            if (targetTopic == null) {
                // In an upward list the last child is topmost, so its top edge is tried first and
                // then the bottom of the first child; the Reverted positions record which end
                // matched.
                if (reversedList) {
                    targetTopic = findBeforeV(topic, topic.getChildCount() - 1, 16.0f);
                    if (targetTopic != null)
                        result.position = PlacementHint.Position.BeforeReverted;
                    else {
                        targetTopic = findAfterV(topic, 0, 16.0f);
                        if (targetTopic != null)
                            result.position = PlacementHint.Position.AfterReverted;
                    }
                } else {
                    targetTopic = findBeforeV(topic, 0, 16.0f);
                    if (targetTopic == null)
                        targetTopic = findAfterV(topic, topic.getChildCount() - 1, 16.0f);
                }
            }
            return targetTopic;
        }
    }

    /**
     * The root's children run in a row across, while each deeper topic's children stack in a
     * column. Row direction comes from flowReversed and column direction from reversedList, both
     * taken from the root.
     */
    public static class TopDownLocator extends DropLocator
    {
        public TopDownLocator(MindMapEditor container, MindNode root) {
            super(container, root);
            // A null root leaves both flags false.
            reversedList = (this.root != null) ? !MapLayoutEngine.isTopOriented(root) : false;
            flowReversed = (this.root != null) ? !MapLayoutEngine.isLeftOriented(root) : false;
        }

        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            if (!topic.isMovable() || topic.getChildCount() == 0 || topic.isRollUp())
                return null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                MindNode.LayoutType childLayoutType = child.getLayoutType();
                MindNode foundTopic;
                if (childLayoutType == MindNode.LayoutType.ParentDefined
                        || childLayoutType == MindNode.LayoutType.TopDown) {
                    foundTopic = findIn(child, forDrag);
                } else {
                    DropLocator adapter = DropLocator.create(container, child);
                    adapter.dragPoint.set(dragPoint);
                    foundTopic = adapter.findIn(child, forDrag);
                }
                if (foundTopic != null)
                    return foundTopic;
            }
            MindNode targetTopic;
            // sub topics are stacked vertically, the root's children run horizontally
            if (topic != root) {
                targetTopic = findBetweenV(topic, 1, topic.getChildCount() - 1);
                if (targetTopic == null) {
                    if (reversedList) {
                        targetTopic = findBeforeV(topic, topic.getChildCount() - 1, 16.0f);
                        if (targetTopic != null)
                            result.position = PlacementHint.Position.BeforeReverted;
                        else {
                            targetTopic = findAfterV(topic, 0, 16.0f);
                            if (targetTopic != null)
                                result.position = PlacementHint.Position.AfterReverted;
                        }
                    } else {
                        targetTopic = findBeforeV(topic, 0, 16.0f);
                        if (targetTopic == null)
                            targetTopic = findAfterV(topic, topic.getChildCount() - 1, 16.0f);
                    }
                }
            } else {
                // With a right-to-left row the first child is rightmost, so the strip on its right
                // side is tried first (AfterReverted), then the left side of the last child
                // (BeforeReverted).
                targetTopic = findBetweenH(topic, 1, topic.getChildCount() - 1);
                if (targetTopic == null) {
                    if (!flowReversed) {
                        targetTopic = findBeforeH(topic, 0, 16.0f);
                        if (targetTopic == null)
                            targetTopic = findAfterH(topic, topic.getChildCount() - 1, 16.0f);
                    } else {
                        targetTopic = findAfterH(topic, 0, 16.0f);
                        if (targetTopic != null)
                            result.position = PlacementHint.Position.AfterReverted;
                        else {
                            targetTopic = findBeforeH(topic, topic.getChildCount() - 1, 16.0f);
                            if (targetTopic != null)
                                result.position = PlacementHint.Position.BeforeReverted;
                        }
                    }
                }
            }
            return targetTopic;
        }
    }

    /**
     * Grid of cells: a pointer over a cell either inserts beside it or drops onto it, leaf cells
     * also accept a wide strip on their trailing side, and strips above the first and below the
     * last child are the final fallback.
     */
    public static class MatrixLocator extends DropLocator
    {
        public MatrixLocator(MindMapEditor container, MindNode root) {
            super(container, root);
        }

        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            if (!topic.isMovable() || topic.getChildCount() == 0 || topic.isRollUp())
                return null;
            MindNode targetTopic = null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                // Every descendant is searched with this matrix locator, whatever its own layout
                // type.
                targetTopic = findIn(child, forDrag);
                if (targetTopic != null)
                    return targetTopic;
            }
            // The topic's reading direction decides which half of a cell is the leading one.
            boolean isLeft2Right = MapLayoutEngine.isLeftOriented(topic);
            final int count = topic.getChildCount();
            for (int i = 0; i < count; ++i) {
                MindNode child = topic.getChild(i);
                // The dragged topic's own cell is never a target.
                if (child == forDrag || !child.isMovable())
                    continue;
                child.getMovableBounds(dropArea);
                if (!dropArea.contains(dragPoint.x, dragPoint.y))
                    continue;
                result.reversed = true;
                result.area.set(dropArea);
                result.index = i;
                // the leading half of a cell inserts between cells, the trailing half drops onto the cell
                boolean onLeft4Right = (dragPoint.x < dropArea.centerX());
                // Example: left to right, cell 0..200 across, pointer x 50 is left of centre 100
                // and matches the direction, so InBetween at this index; pointer x 150 drops onto
                // the cell instead.
                if (onLeft4Right == isLeft2Right) {
                    result.targetTopic = topic;
                    result.position = PlacementHint.Position.InBetween;
                    // When the dragged topic is an earlier sibling the index is bumped by one; if
                    // that reaches the child count the loop ends without a target and the
                    // fallbacks below run.
                    if (forDrag.getParent() == topic
                            && forDrag.getIndex() < result.index) {
                        result.index++;
                        if (result.index >= topic.getChildCount())
                            break;
                    }
                } else {
                    result.targetTopic = child;
                    result.position = isLeft2Right ?
                            PlacementHint.Position.OnTopLTR
                            : PlacementHint.Position.OnTopRTL;
                    // Dropping onto the cell that is already the dragged topic's parent gives no
                    // target, so the fallbacks run.
                    if (forDrag.getParent() == child)
                        break;
                }
                targetTopic = child;
                break;
            }
            if (targetTopic == null) {
                // Leaf cells get a strip on their trailing side whose width grows with the dragged
                // topic: 16 plus half its width, at least 64. Example: width 100 gives half 50,
                // raised to 64, so 80 units; a hit makes the leaf the target and widens the
                // reported area to at least 128.
                for (int i = 0; i < count; ++i) {
                    MindNode child = topic.getChild(i);
                    if (child.getChildCount() > 0)
                        continue;
                    float halfWidth = forDrag.getSize().x / 2;
                    halfWidth = Math.max(64.0f, halfWidth);
                    float hintDistance = 16.0f + halfWidth;
                    if (isLeft2Right)
                        targetTopic = findAfterH(topic, i, hintDistance);
                    else
                        targetTopic = findBeforeH(topic, i, hintDistance);
                    if (targetTopic != null) {
                        result.position = PlacementHint.Position.OnTop;
                        result.targetTopic = child;
                        result.reversed = true;
                        if (isLeft2Right)
                            dropArea.right = Math.max(dropArea.right, dropArea.left + 128.0f);
                        else
                            dropArea.left = Math.min(dropArea.left, dropArea.right - 128.0f);
                        result.area.set(dropArea);
                        break;
                    }
                }
            }
            // Last resort: 16-unit strips above the first child and below the last.
            if (targetTopic == null) {
                targetTopic = findBeforeV(topic, 0, 16.0f);
                if (targetTopic == null)
                    targetTopic = findAfterV(topic, topic.getChildCount() - 1, 16.0f);
            }
            return targetTopic;
        }
    }

    /**
     * The root's children form a row whose direction follows the root; every other topic's
     * children form a column whose direction is read from that topic itself.
     */
    public static class HorizontalLinearLocator extends DropLocator
    {
        public HorizontalLinearLocator(MindMapEditor container, MindNode root) {
            super(container, root);
            flowReversed = (this.root != null) ? !MapLayoutEngine.isLeftOriented(root) : false;
        }

        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            if (!topic.isMovable() || topic.getChildCount() == 0 || topic.isRollUp())
                return null;
            MindNode targetTopic = null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                MindNode.LayoutType childLayoutType = child.getLayoutType();
                MindNode foundTopic;
                if (childLayoutType == MindNode.LayoutType.ParentDefined
                        || childLayoutType == MindNode.LayoutType.HorizontalLinear) {
                    foundTopic = findIn(child, forDrag);
                } else {
                    DropLocator adapter = DropLocator.create(container, child);
                    adapter.dragPoint.set(dragPoint);
                    foundTopic = adapter.findIn(child, forDrag);
                }
                if (foundTopic != null)
                    return foundTopic;
            }
            if (topic != root) {
                // Recomputed for each topic and kept in the field until the next topic sets it.
                reversedList = !MapLayoutEngine.isTopOriented(topic);
                targetTopic = findBetweenV(topic, 1, topic.getChildCount() - 1);
                if (targetTopic == null) {
                    if (reversedList) {
                        targetTopic = findBeforeV(topic, topic.getChildCount() - 1, 16.0f);
                        if (targetTopic != null)
                            result.position = PlacementHint.Position.BeforeReverted;
                        else {
                            targetTopic = findAfterV(topic, 0, 16.0f);
                            if (targetTopic != null)
                                result.position = PlacementHint.Position.AfterReverted;
                        }
                    } else {
                        targetTopic = findBeforeV(topic, 0, 16.0f);
                        if (targetTopic == null)
                            targetTopic = findAfterV(topic, topic.getChildCount() - 1, 16.0f);
                    }
                }
                // Non-root topics return here, so only the root reaches the alternating-compact
                // probe below.
                return targetTopic;
            } else {
                targetTopic = findBetweenH(topic, 1, topic.getChildCount() - 1);
                if (targetTopic == null) {
                    if (!flowReversed) {
                        targetTopic = findBeforeH(topic, 0, 16.0f);
                        if (targetTopic == null)
                            targetTopic = findAfterH(topic, topic.getChildCount() - 1, 16.0f);
                    } else {
                        targetTopic = findAfterH(topic, 0, 16.0f);
                        if (targetTopic != null)
                            result.position = PlacementHint.Position.AfterReverted;
                        else {
                            targetTopic = findBeforeH(topic, topic.getChildCount() - 1, 16.0f);
                            if (targetTopic != null)
                                result.position = PlacementHint.Position.BeforeReverted;
                        }
                    }
                }
            }
            // compact alternating roots: probe both sides of every child
            if (targetTopic == null && topic.getBranchPlacement() == MindNode.BranchPlacement.AlternatingCompact) {
                // Tries the leading side of child i, then the trailing side with the index raised
                // by one, because a hit after child i inserts at i + 1; example: a hit after child
                // 2 yields index 3. Either hit is reported as InBetween.
                int count = topic.getChildCount();
                for (int i = 0; i < count; ++i) {
                    if (flowReversed) {
                        targetTopic = findAfterH(topic, i, 16.0f);
                        if (targetTopic == null) {
                            targetTopic = findBeforeH(topic, i, 16.0f);
                            if (targetTopic != null)
                                result.index++;
                        }
                    } else {
                        targetTopic = findBeforeH(topic, i, 16.0f);
                        if (targetTopic == null) {
                            targetTopic = findAfterH(topic, i, 16.0f);
                            if (targetTopic != null)
                                result.index++;
                        }
                    }
                    if (targetTopic != null) {
                        result.position = PlacementHint.Position.InBetween;
                        break;
                    }
                }
            }
            return targetTopic;
        }
    }

    /**
     * Fallback for layouts without their own locator: it tests no gaps itself and only searches
     * descendants, handing children of other layouts to their own locators.
     */
    public static class GenericLocator extends DropLocator {

        public GenericLocator(MindMapEditor container, MindNode root) {
            super(container, root);
        }

        @Override
        public MindNode findIn(MindNode topic, MindNode forDrag) {
            // A radial topic yields nothing.
            if (!topic.isMovable() || topic.getChildCount() == 0
                    || topic.isRollUp()
                    || topic.getLayoutType() == MindNode.LayoutType.Radial)
                return null;
            MindNode targetTopic = null;
            ArrayList<MindNode> children = topic.getChildren();
            for (MindNode child : children) {
                MindNode.LayoutType childLayoutType = child.getLayoutType();
                if (childLayoutType == MindNode.LayoutType.ParentDefined
                        || childLayoutType == MindNode.LayoutType.FreeForm) {
                    targetTopic = findIn(child, forDrag);
                } else if (childLayoutType == MindNode.LayoutType.Radial) {
                    // The first radial child reached ends the whole search, so siblings after it
                    // are not tried.
                    return null;
                } else {
                    DropLocator adapter = DropLocator.create(container, child);
                    adapter.dragPoint.set(dragPoint);
                    targetTopic = adapter.findIn(child, forDrag);
                }
                if (targetTopic != null)
                    break;
            }
            return targetTopic;
        }
    }

    /**
     * Alias of forLayout, used by the nested searches.
     */
    public static DropLocator create(MindMapEditor container, MindNode root) {
        return forLayout(container, root);
    }

    /**
     * Maps the root's layout type to its locator; any type not listed, FreeForm and Radial among
     * them, gets GenericLocator.
     */
    public static DropLocator forLayout(MindMapEditor container, MindNode root) {
        DropLocator result;
        switch (root.getLayoutType()) {
            case Horizontal:
                result = new HorizontalLocator(container, root);
                break;
            case Vertical:
                result = new VerticalLocator(container, root);
                break;
            case List:
                result = new ListLocator(container, root);
                break;
            case TopDown:
                result = new TopDownLocator(container, root);
                break;
            case HorizontalLinear:
                result = new HorizontalLinearLocator(container, root);
                break;
            case Matrix:
                result = new MatrixLocator(container, root);
                break;
            default:
                result = new GenericLocator(container, root);
                break;
        }
        return result;
    }

    /**
     * Returns false when nothing was found under the point; a true result can still be an invalid
     * drop, which the hint's active flag reports.
     */
    public static boolean findTarget(MindMapEditor container, MindNode root, MindNode topic, ArrayList<MindNode> items, PointF point) {
        DropLocator locator = DropLocator.forLayout(container, root);
        return locator.locate(topic, items, point);
    }

    /**
     * Pointer position tested by every helper; set by locate, or copied in by a parent locator
     * before findIn.
     */
    public final PointF dragPoint = new PointF();
    /**
     * Scratch bounds for the two neighbours compared in a gap test.
     */
    public final RectF firstRect = new RectF();
    public final RectF secondRect = new RectF();
    /**
     * Scratch rectangle each test builds and copies into the hint on a hit; the manual and matrix
     * searches go on reading what the last test left in it.
     */
    public final RectF dropArea = new RectF();
    public final MindNode root;
    /**
     * When true a column runs upward: child i sits above child i-1 in the vertical gap test.
     */
    public boolean reversedList;
    /**
     * When true a row runs right to left: child i sits left of child i-1 in the horizontal gap
     * test.
     */
    public boolean flowReversed;

    public DropLocator(MindMapEditor container, MindNode root) {
        this.container = container;
        result = container.getInsertionState();
        this.root = root;
    }

    /**
     * Tests a strip margin units tall ending 2 units inside the top of child offset. Example: top
     * 100 and margin 16 give 86..102. On a hit the hint gets Before, the parent topic and the
     * index, and the child is returned. The local named result is the child, while this.result is
     * the hint.
     */
    public MindNode findBeforeV(MindNode topic, int offset, float margin) {
        MindNode result = topic.getChild(offset);
        result.getMovableBounds(dropArea);
        dropArea.top += -margin + 2.0f;
        dropArea.bottom = dropArea.top + margin;
        if (dropArea.contains(dragPoint.x, dragPoint.y)) {
            this.result.area.set(dropArea);
            this.result.position = PlacementHint.Position.Before;
            this.result.targetTopic = topic;
            this.result.index = offset;
            this.result.reversed = true;
            return result;
        }
        return null;
    }

    /**
     * The strip starts 2 units inside the child's bottom and runs margin units down: bottom 200
     * and margin 16 give 198..214.
     */
    public MindNode findAfterV(MindNode topic, int offset, float margin) {
        MindNode result = topic.getChild(offset);
        result.getMovableBounds(dropArea);
        dropArea.top = dropArea.bottom - 2.0f;
        dropArea.bottom = dropArea.top + margin;
        if (dropArea.contains(dragPoint.x, dragPoint.y)) {
            this.result.area.set(dropArea);
            this.result.position = PlacementHint.Position.After;
            this.result.targetTopic = topic;
            this.result.index = offset;
            this.result.reversed = true;
            return result;
        }
        return null;
    }

    /**
     * Tests gaps between neighbours from toIndex down to fromIndex; fromIndex must be at least 1
     * because each gap pairs child i with child i-1. The gap spans both children's vertical extent
     * and, left to right, runs from child i-1's right edge to child i's left edge. Overlapping
     * children give an inverted rectangle, which RectF.contains rejects for every point. A hit
     * reports InBetween at index i and returns child i.
     */
    public MindNode findBetweenH(MindNode topic, int fromIndex, int toIndex) {
        if (fromIndex <= 0)
            return null;
        for (int i = toIndex; i >= fromIndex; --i) {
            MindNode firstItem = topic.getChild(i);
            MindNode secondItem = topic.getChild(i - 1);
            if (!firstItem.isMovable() || !secondItem.isMovable())
                continue;
            firstItem.getMovableBounds(firstRect);
            secondItem.getMovableBounds(secondRect);
            dropArea.top = Math.min(firstRect.top, secondRect.top);
            dropArea.bottom = Math.max(firstRect.bottom, secondRect.bottom);
            if (!flowReversed) {
                dropArea.left = secondRect.right;
                dropArea.right = firstRect.left;
            } else {
                dropArea.left = firstRect.right;
                dropArea.right = secondRect.left;
            }
            if (dropArea.contains(dragPoint.x, dragPoint.y)) {
                result.area.set(dropArea);
                result.position = PlacementHint.Position.InBetween;
                result.targetTopic = topic;
                result.index = i;
                result.reversed = false;
                return topic.getChild(i);
            }
        }
        return null;
    }

    /**
     * Vertical twin of findBetweenH. Example: child 0 bottom 120, child 1 top 140, pointer y 130
     * within the combined width: the gap 120..140 hits and index 1 is reported. With reversedList
     * the gap runs from child i's bottom to child i-1's top.
     */
    public MindNode findBetweenV(MindNode topic, int fromIndex, int toIndex) {
        if (fromIndex <= 0)
            return null;
        for (int i = toIndex; i >= fromIndex; --i) {
            MindNode firstItem = topic.getChild(i);
            MindNode secondItem = topic.getChild(i - 1);
            if (!firstItem.isMovable() || !secondItem.isMovable())
                continue;
            firstItem.getMovableBounds(firstRect);
            secondItem.getMovableBounds(secondRect);
            if (!reversedList) {
                dropArea.top = secondRect.bottom;
                dropArea.bottom = firstRect.top;
            } else {
                dropArea.top = firstRect.bottom;
                dropArea.bottom = secondRect.top;
            }
            dropArea.left = Math.min(firstRect.left, secondRect.left);
            dropArea.right = Math.max(firstRect.right, secondRect.right);
            if (dropArea.contains(dragPoint.x, dragPoint.y)) {
                result.area.set(dropArea);
                result.position = PlacementHint.Position.InBetween;
                result.targetTopic = topic;
                result.index = i;
                result.reversed = true;
                return topic.getChild(i);
            }
        }
        return null;
    }

    /**
     * Strip margin units wide ending 2 units inside the child's left edge; the horizontal helpers
     * report reversed false, the vertical ones true.
     */
    public MindNode findBeforeH(MindNode topic, int offset, float margin) {
        MindNode result = topic.getChild(offset);
        result.getMovableBounds(dropArea);
        dropArea.left += -margin + 2.0f;
        dropArea.right = dropArea.left + margin;
        if (dropArea.contains(dragPoint.x, dragPoint.y)) {
            this.result.area.set(dropArea);
            this.result.position = PlacementHint.Position.Before;
            this.result.targetTopic = topic;
            this.result.index = offset;
            this.result.reversed = false;
            return result;
        }
        return null;
    }

    /**
     * Strip starting 2 units inside the child's right edge and running margin units to the right.
     */
    public MindNode findAfterH(MindNode topic, int offset, float margin) {
        MindNode result = topic.getChild(offset);
        result.getMovableBounds(dropArea);
        dropArea.left = dropArea.right - 2.0f;
        dropArea.right = dropArea.left + margin;
        if (dropArea.contains(dragPoint.x, dragPoint.y)) {
            this.result.area.set(dropArea);
            this.result.position = PlacementHint.Position.After;
            this.result.targetTopic = topic;
            this.result.index = offset;
            this.result.reversed = false;
            return result;
        }
        return null;
    }

    /**
     * Returns false, leaving the hint's active flag untouched, when there is no topic or item, the
     * root itself is dragged, or nothing lies under the point. Otherwise returns true and marks
     * the hint active only if the target is outside every dragged subtree.
     */
    public boolean locate(MindNode topic, ArrayList<MindNode> items, PointF point) {
        if (topic == null || items.size() == 0)
            return false;
        dragPoint.set(point);
        if (items.contains(root))
            return false;
        // The dragged topic is passed down so the manual and matrix searches can check its parent
        // and index.
        MindNode target = findIn(root, topic);
        if (target == null)
            return false;
        // a target inside one of the dragged subtrees is not a valid drop
        for (MindNode item : items) {
            if (!item.isNotInSubtree(target)) {
                target = null;
                break;
            }
        }
        result.active = (target != null);
        return true;
    }

    // overridden by every layout-specific locator
    public MindNode findIn(MindNode topic, MindNode forDrag) {
        // forLayout never builds a plain DropLocator, so this is reached only through a subclass
        // that does not override findIn.
        throw new NullPointerException();
    }
}
