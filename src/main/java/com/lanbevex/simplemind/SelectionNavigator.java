/*
 * Moves the editor's selection for a Left, Right, Up or Down request. navigate tries three stages
 * in order: the selected node's own positioned layout (tryLinearMove), then the layout it
 * inherits, then a geometric search over all movable nodes (selectNeighbor). Each stage returns
 * true once it has selected something, and that ends the chain. Helpers without a node parameter
 * read the current selection from the diagram. Every successful move ends in select, which updates
 * the diagram and asks the canvas to focus the element.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

import java.util.ArrayList;

import unnamed.PointMath;
import unnamed.ContentItem;

public class SelectionNavigator {
    public final MindMapEditor diagram;

    public enum Direction {
        Left,
        Right,
        Up,
        Down,
    }

    public SelectionNavigator(MindMapEditor diagram) {
        this.diagram = diagram;
    }

    public void navigate(SelectionNavigator.Direction direction) {
        MindNode node = diagram.getSelectedNode();
        // With no node selected, step resolves the move, and it handles a selected content item or
        // relation.
        if (node == null) {
            step(direction);
            return;
        }

        // A rolled-up root is not left. The key selects the root and toggles its folded state
        // instead.
        if (node.isRollUp() && node.getParent() == null) {
            diagram.setSelectedItem(node);
            diagram.toggleNodeFolded();
            return;
        }

        MindNode.LayoutType nodeLayout = node.getLayoutType();
        // Only positioned layouts other than Radial get a first chance to move into the node's own
        // children.
        if (nodeLayout.isPositioned() && nodeLayout != MindNode.LayoutType.Radial) {
            if (tryLinearMove(node, direction))
                return;
        }

        // A case that returns false, or any other layout, falls through to the geometric search.
        MindNode.LayoutType layout = node.getInheritedLayout();
        switch (layout) {
            case HorizontalLinear:
            case List:
            case TopDown:
            case Matrix:
                if (navigateInList(node, direction, layout))
                    return;
                break;

            case Horizontal:
                if (navigateHorizontal(node, direction))
                    return;
                break;

            case Vertical:
                if (navigateVertical(node, direction))
                    return;
                break;
        }

        selectNeighbor(node, direction);
    }

    //////////////////////////////////////////////////////////////////////
    //  Step

    public final boolean step(SelectionNavigator.Direction direction) {
        // Maps a direction to a structural move, going by what each helper selects. Left selects
        // the parent, Right the first child, Up the previous sibling and Down the next sibling.
        // Content items and relations get their own handling inside each helper.
        switch (direction) {
            case Left:
                return selectNextSibling();
            case Right:
                return selectFirst();
            case Up:
                return selectPreviousSibling();
            case Down:
                return selectParent();
            default:
                return false;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //  Neighbor selection

    public final void selectNeighbor(MindNode node, SelectionNavigator.Direction direction) {
        // Candidates are every movable node in the owning map except this one. The angles follow
        // screen coordinates, where y grows downward, so Down is PI/2 and Up is 3*PI/2.
        ArrayList<MindNode> candidates = new ArrayList<>(Math.max(4, node.getOwner().getAllNodes().size()));
        for (MindNode neighbor: node.getOwner().getAllNodes()) {
            if ((neighbor != node) && neighbor.isMovable()) {
                candidates.add(neighbor);
            }
        }

        switch (direction) {
            case Right:
                selectByAngle(node, candidates, 0);
                return;

            case Left:
                selectByAngle(node, candidates, (float) Math.PI);
                return;

            case Down:
                selectByAngle(node, candidates, (float) Math.PI / 2);
                return;

            case Up:
                selectByAngle(node, candidates, (float) (3 * Math.PI / 2));
                return;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //  Linear navigation

    public final boolean tryLinearMove(MindNode node, SelectionNavigator.Direction direction) {
        // Decides from the node's own layout whether the key steps into its children. List and
        // TopDown enter on Up only when the node is not top-oriented, and on Down only when it is.
        // HorizontalLinear does the same with Left, Right and left orientation. Matrix enters on
        // Down. A rolled-up Vertical or Horizontal node returns false. Otherwise a manually placed
        // node, or an automatically placed root, may enter in either direction and takes a child
        // on that side of its anchor. A false result lets navigate try the inherited layout.
        MindNode.LayoutType layout = node.getLayoutType();
        switch (layout) {
            case List:
            case TopDown:
                switch (direction) {
                    case Up:
                        if (!MapLayoutEngine.isTopOriented(node)) {
                            if (selectFirst())
                                return true;
                        }
                        break;
                    case Down:
                        if (MapLayoutEngine.isTopOriented(node)) {
                            if (selectFirst())
                                return true;
                        }
                        break;
                }
                break;
            case HorizontalLinear:
                switch (direction) {
                    case Left:
                        if (!MapLayoutEngine.isLeftOriented(node)) {
                            if (selectFirst())
                                return true;
                        }
                        break;
                    case Right:
                        if (MapLayoutEngine.isLeftOriented(node)) {
                            if (selectFirst())
                                return true;
                        }
                        break;
                }
                break;
            case Vertical:
                if (node.isRollUp())
                    return false;

                switch (direction) {
                    case Up:
                        if ((node.getBranchPlacement() == MindNode.BranchPlacement.Manual)
                                || ((node.getParent() == null) && (node.getBranchPlacement() == MindNode.BranchPlacement.Automatic))
                                || !MapLayoutEngine.isTopOriented(node)) {
                            if (selectAbove(node))
                                return true;
                        }
                        break;

                    case Down:
                        if ((node.getBranchPlacement() == MindNode.BranchPlacement.Manual)
                                || ((node.getParent() == null) && (node.getBranchPlacement() == MindNode.BranchPlacement.Automatic))
                                || MapLayoutEngine.isTopOriented(node)) {
                            if (selectBelow(node))
                                return true;
                        }
                        break;
                }
                break;
            case Horizontal:
                if (node.isRollUp())
                    return false;

                switch (direction) {
                    case Left:
                        if ((node.getBranchPlacement() == MindNode.BranchPlacement.Manual)
                                || ((node.getParent() == null) && (node.getBranchPlacement() == MindNode.BranchPlacement.Automatic))
                                || !MapLayoutEngine.isLeftOriented(node)) {
                            if (selectLeft(node))
                                return true;
                        }
                        break;

                    case Right:
                        if ((node.getBranchPlacement() == MindNode.BranchPlacement.Manual)
                                || ((node.getParent() == null) && (node.getBranchPlacement() == MindNode.BranchPlacement.Automatic))
                                || MapLayoutEngine.isLeftOriented(node)) {
                            if (selectRight(node))
                                return true;
                        }
                        break;
                }
                break;
            case Matrix:
                switch (direction) {
                    case Down:
                        if (selectFirst())
                            return true;
                        break;
                }
                break;
        }

        return false;
    }

    /**
     * Works relative to parent, which is the node's selectable ancestor, or the node itself when
     * there is none. Directions are normalized first, so the later cases can assume one
     * orientation.
     */
    public final boolean navigateInList(MindNode node, SelectionNavigator.Direction direction, MindNode.LayoutType layout) {
        MindNode parent = node.getSelectableAncestor();
        if (parent == null)
            parent = node;

        boolean isLeftOriented = MapLayoutEngine.isLeftOriented(parent);
        // Uses the node's own orientation for a ParentDefined node in a HorizontalLinear layout,
        // and the parent's otherwise. Because of the negation, the flag is true when isTopOriented
        // returns false, and that is when Up and Down swap.
        boolean isTopOriented = !(layout == MindNode.LayoutType.HorizontalLinear && node.getLayoutType() == MindNode.LayoutType.ParentDefined
                ? MapLayoutEngine.isTopOriented(node) : MapLayoutEngine.isTopOriented(parent));

        if (!isLeftOriented) {
            switch (direction) {
                case Left:
                    direction = Direction.Right;
                    break;
                case Right:
                    direction = Direction.Left;
                    break;
            }
        }

        if (isTopOriented) {
            switch (direction) {
                case Up:
                    direction = Direction.Down;
                    break;
                case Down:
                    direction = Direction.Up;
                    break;
            }
        }

        // The list head can only move into its children. After normalization, Down or Right
        // selects the first child, and any other direction fails.
        if (node == parent) {
            switch (direction) {
                case Down:
                case Right:
                    return selectFirst();

                default:
                    return false;
            }
        }

        // Holds the node's direct parent. Without one, there is nothing to move within.
        MindNode grandParent = node.getParent();
        if (grandParent == null)
            return false;

        switch (layout) {
            // Up from a first child climbs from the parent, unless the parent is itself a Matrix,
            // to the nearest ancestor that is not a first child, and selects that ancestor's
            // previous sibling. Failing that, it selects the parent. Down from a last child
            // mirrors this with next siblings. Otherwise Up selects the previous sibling and Down
            // the next sibling. Left and Right fall through.
            case Matrix: {
                switch (direction) {
                    case Up: {
                        if (node.isFirstChild()) {
                            MindNode previous = node.getParent();
                            if (previous.getLayoutType() != MindNode.LayoutType.Matrix) {
                                while (previous.getParent() != null) {
                                    if (!previous.isFirstChild())
                                        return select(previous.getParent().getChild(previous.getIndex() - 1));
                                    previous = previous.getParent();
                                }
                            }

                            return selectNextSibling();
                        } else {
                            return selectPreviousSibling();
                        }
                    }
                    case Down: {
                        if (node.isLastChild()) {
                            MindNode previous = node.getParent();
                            while ((previous != null) && (previous.getParent() != null)) {
                                if (!previous.isLastChild())
                                    return select(previous.getParent().getChild(previous.getIndex() + 1));
                                previous = previous.getParent();
                            }

                            return selectNextSibling();
                        } else {
                            return selectParent();
                        }
                    }
                }

                break;
            }
            case TopDown:
            case HorizontalLinear: {
                // For direct children of the list head, Left tries the previous sibling, and for
                // HorizontalLinear falls back to the parent. Up selects the parent, Right the next
                // sibling, and Down the parent only for HorizontalLinear. Every other case returns
                // false.
                if (node.getParent() == parent) {
                    switch (direction) {
                        case Left:
                            if (selectPreviousSibling())
                                return true;

                            if (layout == MindNode.LayoutType.HorizontalLinear)
                                return selectNextSibling();
                            break;
                        case Up:
                            return selectNextSibling();
                        case Right:
                            return selectParent();
                        case Down:
                            if (layout == MindNode.LayoutType.HorizontalLinear)
                                return selectNextSibling();
                            break;
                    }
                    return false;
                }
                break;
            }
        }

        // A node with its own layout first tries plain sibling moves: Up to the previous sibling,
        // and Down to the next sibling through selectParent.
        if (node.getLayoutType() != MindNode.LayoutType.ParentDefined) {
            switch (direction) {
                case Up:
                    if (selectPreviousSibling())
                        return true;
                    break;
                case Down:
                    if (selectParent())
                        return true;
            }
        }

        switch (direction) {
            case Left:
                return select(node.getParent());

            case Right:
                return selectFirst();

            // Moves to the previous sibling. While that node is ParentDefined, not rolled up and
            // has children, it descends to the node's last child, and it selects the first node
            // that stops the descent. At index 0, it selects the parent instead.
            case Up:
                if (node.getIndex() > 0) {
                    node = node.getParent().getChild(node.getIndex() - 1);
                    while (!node.isRollUp() && (node.getChildCount() > 0)) {
                        if (node.getLayoutType() == MindNode.LayoutType.ParentDefined)
                            node = node.getChild(node.getChildCount() - 1);
                        else
                            return select(node);
                    }

                    return select(node);
                }

                return selectNextSibling();

            // Enters unfolded children first. Otherwise it climbs through ParentDefined nodes and
            // selects the first next sibling it finds, for example the parent's next sibling for a
            // childless last child. The climb instead stops and selects the current node at a node
            // with its own layout, at the list head (a direct child of the head for TopDown).
            // Reaching the root returns false.
            case Down:
                if ((node.getChildCount() > 0) && !node.isRollUp())
                    return selectFirst();

                while (node.getParent() != null) {
                    if (layout == MindNode.LayoutType.TopDown) {
                        if (node.getParent() == parent)
                            return select(node);
                    } else {
                        if (node == parent)
                            return select(node);
                    }

                    if (node.getLayoutType() != MindNode.LayoutType.ParentDefined)
                        return select(node);

                    if (node.getIndex() < (node.getParent().getChildCount() - 1))
                        return select(node.getParent().getChild(node.getIndex() + 1));

                    node = node.getParent();
                }
                return false;

        }

        return false;
    }

    /**
     * For a root or manual node, Left first tries a child left of its anchor, and for a manual
     * node Right tries a child to the right. A node whose anchor lies left of its parent's sits on
     * the mirrored side, so Left and Right swap. Up and Down also swap when that parent is an
     * AutomaticCW root. Example: a node at x=80 under a parent at x=200 turns Left into Right, and
     * step then selects its first child.
     */
    public final boolean navigateHorizontal(MindNode node, SelectionNavigator.Direction direction) {
        if ((((node.getParent() == null) || (node.getBranchPlacement()== MindNode.BranchPlacement.Manual))) &&
                (direction == SelectionNavigator.Direction.Left))
            if (selectLeft(node))
                return true;

        if (((node.getBranchPlacement()== MindNode.BranchPlacement.Manual)) && (direction == SelectionNavigator.Direction.Right))
            if (selectRight(node))
                return true;

        if (node.getParent() != null && node.getAnchor().x < node.getParent().getAnchor().x) {
            switch (direction) {
                case Left:
                    direction = SelectionNavigator.Direction.Right;
                    break;
                case Right:
                    direction = SelectionNavigator.Direction.Left;
                    break;
            }

            if (node.getParent().getParent() == null && node.getParent().getBranchPlacement() == MindNode.BranchPlacement.AutomaticCW) {
                switch (direction) {
                    case Up:
                        direction = SelectionNavigator.Direction.Down;
                        break;
                    case Down:
                        direction = SelectionNavigator.Direction.Up;
                        break;
                }
            }
        }

        return step(direction);
    }

    /**
     * A node whose own layout is Vertical only moves into its children. When mirrored, Down
     * selects the first child. When not mirrored, Down on a root or manual node selects the last
     * child, and Up selects the first child. Any other case returns false. A node that only
     * inherits Vertical swaps Up and Down when top-oriented, then goes to the previous sibling,
     * first child, next sibling or parent for Left, Up, Right or Down.
     */
    public final boolean navigateVertical(MindNode node, SelectionNavigator.Direction direction) {
        boolean isTopOriented = MapLayoutEngine.isTopOriented(node);
        if (node.getLayoutType() == MindNode.LayoutType.Vertical) {
            boolean mirrored = isTopOriented && (node.getChildCount() > 0);
            switch (direction) {
                case Down:
                    if (mirrored) {
                        if (selectFirst())
                            return true;
                    } else if (((node.getParent() == null) || (node.getBranchPlacement() == MindNode.BranchPlacement.Manual))
                            && (node.getChildCount() > 0)) {
                        return select(node.getChild(node.getChildCount() - 1));
                    }
                    break;
                case Up:
                    if (!mirrored)
                        if (selectFirst())
                            return true;
                    break;
            }

            return false;
        }

        if (isTopOriented) {
            switch (direction) {
                case Up:
                    direction = SelectionNavigator.Direction.Down;
                    break;
                case Down:
                    direction = SelectionNavigator.Direction.Up;
                    break;
            }
        }

        switch (direction) {
            case Left:
                return selectPreviousSibling();
            case Up:
                return selectFirst();
            case Right:
                return selectParent();
            case Down:
                return selectNextSibling();
        }

        return false;
    }

    //  Search
    //////////////////////////////////////////////////////////////////////

    public final void setSelection(DesignElement element) {
        // Without a canvas or an element, nothing is focused.
        EditorView view = diagram.getCanvas();
        if (view == null || element == null)
            return;

        view.focusItem(element);
    }

    /**
     * Keeps candidates whose anchor lies more than 1 and at most maxDistance away and within
     * maxAngle of the direction. The lower bound also keeps the division away from zero. It then
     * selects the nearest one, taking the earliest on a tie. Example: angle 0 and offset (30, 40)
     * give distance 50 and cosine 0.6. That is rejected at PI/7 (cosine about 0.90) but accepted
     * at PI/3 (0.5).
     */
    public final boolean selectClosest(MindNode node, ArrayList<MindNode> candidates, float angle, float maxAngle, float maxDistance) {
        ArrayList<MindNode> matching = new ArrayList<MindNode>();
        PointF center = node.getAnchor();
        double cosFov = Math.cos(maxAngle);
        for (MindNode search: candidates) {
            if (search == node)
                continue;
            PointF location = search.getAnchor();

            // Check if location falls into desired area
            PointF delta = new PointF(location.x - center.x, location.y - center.y);
            float distance = PointMath.distance(center, location);
            if ((distance <= 1) || (distance > maxDistance))
                continue;
            double cos = (Math.cos(angle) * delta.x + Math.sin(angle) * delta.y) / distance;
            if (cos >= cosFov)
                matching.add(search);
        }
        if (matching.isEmpty())
            return false;

        // Select the closest position
        int selectedIndex = 0;
        float selectedDistance = PointMath.distance(center, matching.get(0).getAnchor());
        for (int index = 1, size = matching.size(); index < size; ++index) {
            float distance = PointMath.distance(center, matching.get(index).getAnchor());
            if (distance < selectedDistance) {
                selectedIndex = index;
                selectedDistance = distance;
            }
        }

        return select(matching.get(selectedIndex));
    }

    // Operations
    //////////////////////////////////////////////////////////////////////

    public final boolean select(DesignElement node) {
        // Null changes nothing and returns false. A node also has setFocusNodeAndParents called
        // before the view focuses it.
        if (node != null) {
            diagram.setSelectedItem(node);
            if (node.getKind() == DesignElement.ElementKind.Node)
                diagram.setFocusNodeAndParents((MindNode)node);
            setSelection(node);
        }

        return node != null;
    }

    /**
     * A selected node with no children returns false without checking for a relation.
     */
    public final boolean selectFirst() {
        MindNode node = diagram.getSelectedNode();
        if (node != null) {
            if (node.getChildCount() > 0)
                return select(node.getChild(0));
        }
        else {
            DraggableElement relation = diagram.getSelectedRelation();
            if (relation != null)
                return select(relation.getTopic());
        }

        return false;
    }

    /**
     * Picks the first child in child order whose anchor is strictly below, not the nearest one.
     * selectAbove, selectLeft and selectRight work the same way on their own sides.
     */
    public final boolean selectBelow(MindNode node) {
        float y = node.getAnchor().y;
        for (MindNode candidate: node.getChildren())
            if (candidate.getAnchor().y > y)
                return select(candidate);

        return false;
    }

    public final boolean selectLeft(MindNode node) {
        float x = node.getAnchor().x;
        for (MindNode candidate: node.getChildren())
            if (candidate.getAnchor().x < x)
                return select(candidate);

        return false;
    }

    public final boolean selectRight(MindNode node) {
        float x = node.getAnchor().x;
        for (MindNode candidate: node.getChildren())
            if (candidate.getAnchor().x > x)
                return select(candidate);

        return false;
    }

    public final boolean selectAbove(MindNode node) {
        float y = node.getAnchor().y;
        for (MindNode candidate: node.getChildren())
            if (candidate.getAnchor().y < y)
                return select(candidate);

        return false;
    }

    /**
     * Selects the selected node's next sibling; select returns false when there is none. For a
     * content item, it selects the container's item at the secondary index, or the container
     * itself when the index is -1.
     */
    public final boolean selectParent() {
        MindNode node = diagram.getSelectedNode();
        if (node != null)
            return select(node.getNextSibling());

        ContentItem contentItem = diagram.getSelectedItem();
        if (contentItem != null) {
            int index = contentItem.getSecondaryIndex();
            if (index != -1)
                return select(contentItem.getContainer().getItems().get(index));

            return select(contentItem.getContainer());
        }

        return false;
    }

    /**
     * Widens the search in three stages and stops at the first hit. The first stage uses a PI/7
     * cone within 300. The second uses cones from PI/7 to PI/3 within max(100, distance to parent
     * + 2), or 100 for a root; for example, a node 150 from its parent uses 152. The third uses
     * cones up to PI/2 at any practical distance. If all stages fail, the selection is unchanged.
     */
    public final void selectByAngle(MindNode node, ArrayList<MindNode> candidates, float angle) {
        // Try the closest item in one of direction sectors.
        if (selectClosest(node, candidates, angle, (float) (Math.PI / 7), 300))
            return;
        // Try the closest item in the given direction with increasing angle
        for (int divider = 7; divider >= 3; --divider)
            if (selectClosest(node, candidates, angle, (float) (Math.PI / divider), node.getParent() == null? 100.f : Math.max(100.f, PointMath.distance(node.getAnchor(), node.getParent().getAnchor()) + 2)))
                return;
        // Try the closest item at any distance with increasing angle
        for (int divider = 7; divider >= 2; --divider)
            if (selectClosest(node, candidates, angle, (float) (Math.PI / divider), 1000000))
                return;
    }

    /**
     * Selects the parent of the selected node. Failing that, it selects the container of a
     * selected content item, and failing that, the source topic of a selected relation.
     */
    public final boolean selectNextSibling() {
        MindNode node = diagram.getSelectedNode();
        if (node != null)
            return select(node.getParent());

        ContentItem contentItem = diagram.getSelectedItem();
        if (contentItem != null)
            return select(contentItem.getContainer());

        DraggableElement relation = diagram.getSelectedRelation();
        if (relation != null)
            return select(relation.getSourceTopic());

        return false;
    }

    /**
     * For a content item, selects the container's item at the primary index, or the container when
     * that index is -1.
     */
    public final boolean selectPreviousSibling() {
        MindNode node = diagram.getSelectedNode();
        if (node != null)
            return select(node.getPreviousSibling());

        ContentItem contentItem = diagram.getSelectedItem();
        if (contentItem != null) {
            int index = contentItem.getPrimaryIndex();
            if (index != -1)
                return select(contentItem.getContainer().getItems().get(index));

            return select(contentItem.getContainer());
        }

        return false;
    }
}
