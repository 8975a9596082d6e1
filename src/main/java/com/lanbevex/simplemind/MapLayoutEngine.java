/*
 * Lays out the node trees of a mind map and routes their connectors. A pass builds one
 * MapLayoutEngine, which creates one NodeLayout per topic on demand in getLayout and caches it;
 * the topic's layout type picks the subclass. Each layout's measure runs bottom-up and stores
 * every subtree's extent in offsetA. arrange then runs top-down: it sets positions, offsetB (the
 * distance from a node's position to its subtree's top-left corner) and connector paths, reading
 * the sizes and side splits that measure left, so measure must come first on the same cached
 * layout. In the nesting layouts, a child whose type is neither ParentDefined nor the parent
 * layout's own kind is handed to its own layout through layoutFor, while other children stay in
 * the parent's recursion. MindNode.flags carries the chosen side from parent to child, and the
 * static helpers normalize stored types, run whole passes, stack root trees and finish free-form
 * topics.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import unnamed.PointMath;

/**
 * Top-down dispatcher for a map tree layout pass: measures and arranges each
 * subtree via a per-node layout strategy.
 *
 * Orientation bits kept in MindNode.flags: 1 right, 2 left, 4 down, 8 up.
 */
public class MapLayoutEngine {

    /**
     * The editor that owns the root nodes; nested layouts reach it through getModel to read the
     * secondary-stack mode for connector routing.
     */
    public final MindMapEditor model;
    /**
     * Cache of the layouts created during this engine's pass, searched by topic identity in
     * getLayout. It keeps each topic's layout alive between measure and arrange, so values
     * computed while measuring, such as splitIndex, leftSize or topHeight, are still there when
     * arranging.
     */
    public final ArrayList<NodeLayout> layouts;
    public final boolean compact;

    /**
     * A fresh engine starts with an empty cache, so layouts and the sides they resolved are never
     * shared between passes; layoutTree and layoutFreeTopics each build their own engine.
     */
    public MapLayoutEngine(MindMapEditor model) {
        this.model = model;
        layouts = new ArrayList<>();
        // Read once per engine so every layout of the pass agrees. It is true only for
        // secondary-stack mode 1, the mode FreeFormLayout.finishTopic routes with
        // layoutBezierTree.
        compact = model.getSecondaryStack().getFillColor() == 1;
    }

    /**
     * Accessor used by NodeLayout's constructor, which copies the flag into each layout's own
     * compact field.
     */
    public static boolean isCompact(MapLayoutEngine engine) {
        return engine.compact;
    }

    /**
     * Used by FreeFormLayout.finishTopic to read the routing mode from the owning editor.
     */
    public static MindMapEditor getModel(MapLayoutEngine engine) {
        return engine.model;
    }

    /**
     * Entry point for nested layouts when a child has its own layout type. Because getLayout
     * returns the cached instance, the layout that measured a child is the same one later asked to
     * arrange it, so the split data it computed is still available.
     */
    public static NodeLayout layoutFor(MapLayoutEngine engine, MindNode node) {
        return engine.getLayout(node);
    }

    /** Subtree bounds of a node, shrunk by 10 on every side. */
    public static void getSubtreeBounds(MindNode node, RectF bounds) {
        // offsetB is the distance from the node's position back to its subtree's left and top
        // edges, and offsetA is the subtree's size. Example: position (100, 50), offsetB (20, 10)
        // and offsetA (200, 80) give (80, 40, 280, 120) before the inset and (90, 50, 270, 110)
        // after it.
        PointF center = node.getPosition();
        bounds.left = center.x - node.offsetB.x;
        bounds.top = center.y - node.offsetB.y;
        bounds.right = bounds.left + node.offsetA.x;
        bounds.bottom = bounds.top + node.offsetA.y;
        bounds.inset(10.0F, 10.0F);
    }

    /**
     * A root has no parent to defer to, so its ParentDefined type is read as the default type
     * before its children are normalized; the root's own stored type is left unchanged.
     */
    public static void propagateRootTypes(MindMapEditor root) {
        for (MindNode topic : root.getRootNodes()) {
            MindNode.LayoutType type = topic.getLayoutType();
            if (type == MindNode.LayoutType.ParentDefined) {
                type = MindNode.LayoutType.getDefault();
            }
            propagateTypes(topic, type);
        }
    }

    /**
     * Normalizes stored child types against the parent's effective type, then recurses with the
     * child's effective type. Example: under a Horizontal parent, a Horizontal child is stored as
     * ParentDefined and a Radial child also becomes ParentDefined; both are then treated as
     * Horizontal. Under Matrix or Radial, every descendant at any depth is reset to ParentDefined,
     * because each one inherits the Matrix or Radial effective type.
     */
    public static void propagateTypes(MindNode parent, MindNode.LayoutType layoutType) {
        for (MindNode child : parent.getChildren()) {
            MindNode.LayoutType childType = child.getLayoutType();
            MindNode.LayoutType newType = childType;

            // An explicit type equal to the parent's effective type adds nothing, so it is
            // replaced by ParentDefined.
            if (childType == layoutType) {
                newType = MindNode.LayoutType.ParentDefined;
            }
            // The else-if only runs for an explicit type: a child of a Matrix or Radial parent
            // loses any type of its own, whatever the first test chose.
            if (childType == MindNode.LayoutType.ParentDefined) {
                newType = childType;
            } else if (layoutType == MindNode.LayoutType.Matrix || layoutType == MindNode.LayoutType.Radial) {
                newType = MindNode.LayoutType.ParentDefined;
            }
            // Radial may stay explicit only directly under a FreeForm effective type; anywhere
            // else it falls back to ParentDefined.
            if (childType == MindNode.LayoutType.Radial && layoutType != MindNode.LayoutType.FreeForm) {
                newType = MindNode.LayoutType.ParentDefined;
            }
            // setLayoutType is only called when the value actually changes, and childType follows
            // it so the effective type computed below reflects the stored one.
            if (newType != childType) {
                child.setLayoutType(newType);
                childType = newType;
            }
            // The recursion passes the effective type, so grandchildren are compared with what
            // their parent actually lays out as.
            if (childType == MindNode.LayoutType.ParentDefined) {
                childType = layoutType;
            }
            propagateTypes(child, childType);
        }
    }

    /**
     * Returns false only when bit 2 of the flags is set; when neither bit 1 nor bit 2 is set it
     * returns true. Example: flags 5 or 0 give true, flags 6 or 3 give false.
     */
    public static boolean isLeftOriented(MindNode topic) {
        if ((topic.flags & 3) != 0) {
            return (topic.flags & 2) == 0;
        }
        return true;
    }

    /**
     * Same rule on the vertical bits 4 and 8 (mask 0xc): it returns false only when bit 8 is set.
     * Example: flags 9 give false, flags 5 or 0 give true.
     */
    public static boolean isTopOriented(MindNode topic) {
        if ((topic.flags & 0xc) != 0) {
            return (topic.flags & 8) == 0;
        }
        return true;
    }

    /**
     * Runs a full pass over every root: a new engine, then measure followed by arrange on each
     * root's layout at level 0. arrange gets setPosition false, so each root stays where it is and
     * only its descendants are placed around it.
     */
    public static void layoutTree(MindMapEditor root) {
        root.beginBatch();
        MapLayoutEngine engine = new MapLayoutEngine(root);
        for (MindNode topic : root.getRootNodes()) {
            // Resets the root's connector direction so that a value left by an earlier pass does
            // not stay on the root.
            topic.getConnectors().getHandles().direction =
                    ConnectorPath.ConnectorDirection.Undefined;
            // Clearing flags makes each root's layout resolve an Automatic side from its own
            // settings and defaults, not from bits left by an earlier pass. With no parent,
            // StackedLayout falls back to left-to-right and Bottom, and an Automatic
            // HorizontalLayout or VerticalLayout root keeps its side and lays out on both sides.
            topic.flags = 0;
            NodeLayout layout = engine.getLayout(topic);
            // measure must run before arrange: arrange reads the offsetA sizes and, for the root,
            // the split that measure computed.
            layout.measure(topic, 0);
            layout.arrange(topic, false, 0, 0, 0);
        }
        root.endBatch();
    }

    /**
     * Sets all root nodes to Horizontal, relayouts, then stacks each root
     * subtree vertically so they don't overlap.
     */
    public static void stackRootTrees(MindMapEditor root) {
        // With no roots, the method returns before touching any type or opening a batch.
        if (root.getRootNodes().isEmpty()) return;

        root.beginBatch();
        // The Horizontal type is stored on every root, so it persists after the call, and
        // layoutTree below builds its layouts from it.
        for (MindNode rootNode : root.getRootNodes()) {
            rootNode.setLayoutType(MindNode.LayoutType.Horizontal);
        }

        // layoutTree opens its own beginBatch/endBatch pair inside the one opened here.
        layoutTree(root);

        // Position each root subtree top-to-bottom with spacing between them.
        float yOffset = 0f;
        final float spacing = 60f;
        for (MindNode topic : root.getRootNodes()) {
            // Each root's subtree is collected into a new list and its bounds are merged into one
            // rectangle.
            java.util.ArrayList<MindNode> subtree = new java.util.ArrayList<>();
            topic.collectAll(subtree);
            RectF bounds = MindNode.unionBounds(subtree, true, true);
            // A null union skips the root without advancing yOffset, so the next root takes its
            // place in the stack.
            if (bounds != null) {
                float currentTop = bounds.top;
                // delta moves the subtree so its top lands on yOffset; x never changes. Example: a
                // first subtree with top -120 and height 300 gets delta 120, then yOffset becomes
                // 360; a second subtree with top 40 is moved down by 320.
                float delta = yOffset - currentTop;
                for (MindNode node : subtree) {
                    node.translate(0, delta);
                }
                yOffset += bounds.height() + spacing;
            }
        }

        root.endBatch();
    }

    /**
     * A visible topic uses its movable bounds; a hidden one gets a box of its offsetA size
     * centered on its position. Example: position (10, 20) and offsetA (32, 16) give (-6, 12, 26,
     * 28). The caller's rectangle is filled and also returned.
     */
    public static RectF topicBounds(MindNode topic, RectF temp) {
        if (!topic.isHiddenByParent()) {
            topic.getMovableBounds(temp);
        } else {
            temp.right = temp.left = topic.getPosition().x;
            temp.bottom = temp.top = topic.getPosition().y;
            temp.inset(-topic.offsetA.x / 2f, -topic.offsetA.y / 2f);
        }
        return temp;
    }

    /**
     * Runs finishTopic for topics stored as FreeForm and for roots stored as ParentDefined. For
     * such a root, getLayout resolves the type to the default type's layout. Of the layouts here,
     * only FreeFormLayout overrides finishTopic; the base method does nothing.
     */
    public static void layoutFreeTopics(MindMapEditor root) {
        root.beginBatch();
        MapLayoutEngine engine = new MapLayoutEngine(root);
        for (MindNode topic : root.getAllNodes()) {
            if (topic.getLayoutType() == MindNode.LayoutType.FreeForm ||
                    (topic.getParent() == null
                            && topic.getLayoutType() == MindNode.LayoutType.ParentDefined)) {
                NodeLayout layout = engine.getLayout(topic);
                layout.finishTopic(topic);
            }
        }
        root.endBatch();
    }

    /**
     * Looks in the cache by reference first, so asking twice for the same topic returns the same
     * instance and its state. On a miss, the topic's type (with ParentDefined read as the default)
     * picks the subclass. Example: a Vertical topic gets a VerticalLayout, which is added to
     * layouts. A type that no case lists leaves layout null, and null is returned without being
     * cached.
     */
    public final NodeLayout getLayout(MindNode topic) {
        for (NodeLayout layout : layouts) {
            if (layout.topic == topic) {
                return layout;
            }
        }

        MindNode.LayoutType type = topic.getLayoutType();
        if (type == MindNode.LayoutType.ParentDefined) {
            type = MindNode.LayoutType.getDefault();
        }

        NodeLayout layout = null;
        switch (type) {
            case ParentDefined:
            case FreeForm:
                layout = new FreeFormLayout(this, topic);
                break;
            case Horizontal:
                layout = new HorizontalLayout(this, topic);
                break;
            case Vertical:
                layout = new VerticalLayout(this, topic);
                break;
            case List:
                layout = new ListLayout(this, topic);
                break;
            case TopDown:
                layout = new TopDownLayout(this, topic);
                break;
            case HorizontalLinear:
                layout = new HorizontalLinearLayout(this, topic);
                break;
            case Radial:
                layout = new RadialLayout(this, topic);
                break;
            case Matrix:
                layout = new MatrixLayout(this, topic);
                break;
        }

        if (layout != null) {
            layouts.add(layout);
        }

        return layout;
    }

    // ===== MatrixLayout =====
    // Columns per depth level; every node of a level gets the same width.

    public static class MatrixLayout extends NodeLayout {
        /**
         * Set by updateDirection on each arrange; true unless direction is RightToLeft. It decides
         * which way the columns grow and which line width placeNode sets.
         */
        public boolean leftToRight;
        /**
         * Scratch list refilled by collectAtDepth. layoutColumns clears it before each use, and it
         * holds one depth of the tree at a time.
         */
        public final ArrayList<MindNode> levelNodes = new ArrayList<>();
        /**
         * Accumulates the matrix size during layoutColumns: x sums the column widths, and y holds
         * the header plus the stacked rows. measure copies it into the topic's offsetA.
         */
        public final PointF origin = new PointF();

        public MatrixLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Resolves an Automatic direction: bits 1 and 2 set by the parent win, then the topic's x
         * compared with its parent's, then LeftToRight for a root. Because direction is a field of
         * the cached layout, the first resolution sticks for the rest of the pass. Example: flags
         * 6 have bit 1 clear, so direction becomes RightToLeft and sideFlags becomes 6.
         */
        private void updateDirection() {
            if (direction == MindNode.BranchDirection.Automatic) {
                int flags = topic.flags;
                if ((flags & 3) != 0) {
                    direction = (flags & 1) != 0
                            ? MindNode.BranchDirection.LeftToRight : MindNode.BranchDirection.RightToLeft;
                } else if (topic.getParent() != null) {
                    direction = topic.getPosition().x >= topic.getParent().getPosition().x
                            ? MindNode.BranchDirection.LeftToRight : MindNode.BranchDirection.RightToLeft;
                } else {
                    direction = MindNode.BranchDirection.LeftToRight;
                }
            }
            leftToRight = direction != MindNode.BranchDirection.RightToLeft;
            // Bit 4 is always added, so a matrix topic and its cells carry flags 5 or 6.
            sideFlags = (leftToRight ? 1 : 2) | 4;
            topic.flags = sideFlags;
        }

        /**
         * With setPosition, y is the center of the matrix box, and the topic is moved so that its
         * header top sits 10 below the box top. Example: offsetA.y 200, header height 40 and y 0
         * put the position at -70, the header top at -90 and the box top at -100.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            if (setPosition) {
                node.setPosition(x, y + (-node.offsetA.y + node.getSize().y) / 2.0F + 10.0F);
            }
            // Runs before the children loop, because the sideFlags written into each child comes
            // from it.
            updateDirection();
            node.setLineWidth(1);
            // The position is centered horizontally in the box (half of offsetA.x) and sits half a
            // header plus 10 below the box top, matching the placement above.
            node.offsetB.set(node.offsetA.x / 2.0F, node.getSize().y / 2.0F + 10.0F);

            // Cells are laid out only for a movable, expanded topic with children; otherwise only
            // the topic itself is updated.
            if (node.getChildCount() > 0 && node.isMovable() && !node.isRollUp()) {
                int sign = leftToRight ? 1 : -1;
                // childX starts at the topic's near edge (its left edge when leftToRight), and
                // childY starts 5 below the header. Each child row then starts where the previous
                // child's offsetA.y ends.
                float childX = node.getPosition().x + sign * (-node.getSize().x / 2.0F);
                float childY = node.getPosition().y + (node.getSize().y / 2.0F + 5.0F);
                for (MindNode child : node.getChildren()) {
                    child.flags = sideFlags;
                    placeNode(child, childX, childY);
                    childY += child.offsetA.y;
                }
            }
        }

        /**
         * Recurses into itself for every child, whatever the child's type. A movable node's width
         * is its minimum width plus 12, and its height is the larger of its minimum height plus 3
         * and the sum of its children's heights. A non-movable node counts as 44 by 19. Example: a
         * minimum height of 20 gives 23; three such leaf children sum to 69, so their parent's row
         * is 69 high.
         */
        @Override
        public void measure(MindNode node, int level) {
            if (node.isMovable()) {
                PointF minSize = node.computeMinimumSize();
                float width = minSize.x + 12.0F;
                float height = minSize.y + 3.0F;

                if (node.getChildCount() > 0 && !node.isRollUp()) {
                    float childrenHeight = 0.0F;
                    for (MindNode child : node.getChildren()) {
                        measure(child, level + 1);
                        childrenHeight += child.offsetA.y;
                    }
                    height = Math.max(height, childrenHeight);
                }
                node.offsetA.set(width, height);
            } else {
                node.offsetA.set(44.0F, 19.0F);
            }

            // Only the call for the topic itself runs the column pass, after the whole tree has
            // been measured, and it replaces the topic's offsetA with the matrix total held in
            // origin.
            if (node == topic) {
                layoutColumns();
                topic.offsetA.set(origin);
            }
        }

        /**
         * Equalizes column widths depth by depth: at each level, the kept nodes share the widest
         * offsetA.x, which is added to origin.x, until a level is empty or keeps nothing. The
         * topic's children's heights are then added to origin.y. If the header is wider than the
         * columns, the deepest column holding a movable node is widened.
         */
        public final void layoutColumns() {
            PointF minSize = topic.computeMinimumSize();
            origin.y = minSize.y + 20.0F;
            origin.x = 0.0F;

            // lastLevel ends as the deepest level that holds a movable node; that column absorbs
            // any shortfall below.
            int lastLevel = 1;
            if (!topic.isRollUp()) {
                if (topic.getChildCount() > 0) {
                    origin.y += 5.0F;
                }

                int level = 1;
                while (true) {
                    levelNodes.clear();
                    collectAtDepth(topic, level, 0);
                    if (levelNodes.isEmpty()) break;

                    float columnWidth = 0.0F;
                    boolean found = false;
                    // Walks backward so that remove(index) does not shift elements that are still
                    // to be visited.
                    for (int index = levelNodes.size() - 1; index >= 0; index--) {
                        MindNode node = levelNodes.get(index);
                        if (node.isMovable()) {
                            lastLevel = level;
                        }
                        // Drops a non-movable node unless it is hidden under a parent that exists,
                        // is movable and is expanded. Such placeholders keep their width in the
                        // column but are not resized.
                        if (!node.isMovable() && (!node.isHiddenByParent()
                                || node.getParent() == null
                                || !node.getParent().isMovable()
                                || node.getParent().isRollUp())) {
                            levelNodes.remove(index);
                        } else {
                            columnWidth = Math.max(columnWidth, node.offsetA.x);
                            found = true;
                        }
                    }
                    // A level where every node was dropped ends the loop, just like an empty
                    // level.
                    if (!found) break;

                    for (MindNode node : levelNodes) {
                        if (node.isMovable()) {
                            node.offsetA.x = columnWidth;
                        }
                    }
                    origin.x += columnWidth;
                    level++;
                }

                // Rows are stacked under the header, so the matrix height is the header plus the
                // children's row heights.
                for (MindNode child : topic.getChildren()) {
                    origin.y += child.offsetA.y;
                }
            }

            // Compares the columns' total width with the topic's minimum width. Example: columns
            // totalling 250 against a minimum of 200 set the topic 250 wide, and origin.x ends at
            // 270. Columns totalling 150 give delta -50, so each movable node in the last level
            // grows by 50, origin.x becomes 200 and then 220.
            float delta = origin.x - topic.computeMinimumSize().x;
            if (delta >= 0.0F) {
                topic.setSize(origin.x, 0.0F);
            } else {
                // The header keeps its minimum size here, and the deepest column takes up the
                // difference.
                topic.applyMinimumSize();
                levelNodes.clear();
                collectAtDepth(topic, lastLevel, 0);
                for (MindNode node : levelNodes) {
                    if (node.isMovable()) {
                        node.offsetA.x -= delta;
                    }
                }
                origin.x -= delta;
            }
            origin.x += 20.0F;
        }

        /**
         * Depth-first, so the nodes of a level arrive in tree order, top row first. Depth 0 is the
         * node passed in. The walk does not descend into rolled-up or hidden-by-parent nodes, so
         * their children are never collected.
         */
        public final void collectAtDepth(MindNode node, int targetDepth, int currentDepth) {
            if (targetDepth == currentDepth) {
                levelNodes.add(node);
                return;
            }
            if (targetDepth > currentDepth && !node.isRollUp() && !node.isHiddenByParent()) {
                for (MindNode child : node.getChildren()) {
                    collectAtDepth(child, targetDepth, currentDepth + 1);
                }
            }
        }

        /**
         * Places one cell and then, recursively, its descendants in the next columns of the same
         * row. Example: x 0, width 120 and leftToRight put the cell center at 60 and its
         * children's column edge at 120; each child then starts where the previous one's offsetA.y
         * ended.
         */
        public final void placeNode(MindNode node, float x, float y) {
            node.setLineWidth(leftToRight ? 2 : 3);
            int sign = leftToRight ? 1 : -1;
            float centerX;
            float height;
            if (!node.isHiddenByParent()) {
                // A visible cell is resized to its column width and row height, so the cells of a
                // column line up.
                node.setSize(node.offsetA.x, node.offsetA.y);
                centerX = sign * node.getSize().x / 2.0F + x;
                height = node.getSize().y;
            } else {
                node.applyMinimumSize();
                centerX = sign * node.offsetA.x / 2.0F + x;
                height = node.offsetA.y;
            }
            node.setPosition(centerX, height / 2.0F + y);
            // offsetB covers only the cell itself, half its size, not the rows below it.
            node.offsetB.set(node.getSize().x / 2.0F, node.getSize().y / 2.0F);

            // The connector is reduced to a straight path whose start and end both sit at the
            // cell's center, with no jump and no locked end.
            ConnectorPath path = node.getConnectors().getHandles();
            path.setHasJump(false);
            path.endLocked = false;
            path.direction = ConnectorPath.ConnectorDirection.Undefined;
            path.startAnchor.set(node.getPosition());
            path.endAnchor.set(node.getPosition());
            path.setStyle(ConnectorPath.ConnectorStyle.Straight);
            node.getConnectors().setDragging(false);

            if (node.getChildCount() > 0 && node.isMovable() && !node.isRollUp()) {
                float childX = x + sign * node.getSize().x;
                for (MindNode child : node.getChildren()) {
                    child.flags = sideFlags;
                    placeNode(child, childX, y);
                    y += child.offsetA.y;
                }
            }
        }
    }

    // ===== NodeLayout =====

    public abstract static class NodeLayout {
        /**
         * Flag value this layout writes into the children it places and into its topic, built from
         * the orientation bits 1, 2, 4 and 8. Several layouts change it between the two sides
         * within one arrange call.
         */
        public int sideFlags;
        /**
         * Scratch rectangles shared by the methods of one layout instance; each use refills them
         * before reading.
         */
        public final RectF childBounds = new RectF();
        public final RectF temp = new RectF();
        public final MapLayoutEngine engine;
        public final MindNode topic;
        /**
         * The topic's own stored type at construction. StackedLayout compares each child's type
         * with it to decide whether the child continues this layout or gets its own.
         */
        public final MindNode.LayoutType layoutType;
        /**
         * Copied from the topic and overwritten in place when an Automatic value is resolved, so
         * the resolution lasts as long as the cached layout.
         */
        public MindNode.BranchPlacement side;
        public MindNode.BranchDirection direction;
        public final boolean compact;

        public NodeLayout(MapLayoutEngine engine, MindNode topic) {
            this.engine = engine;
            this.topic = topic;
            layoutType = topic.getLayoutType();
            side = topic.getBranchPlacement();
            direction = topic.getBranchDirection();
            compact = MapLayoutEngine.isCompact(engine);
        }

        /**
         * Hook run after a topic's layout is done. The base method does nothing; FreeFormLayout
         * overrides it to route connectors.
         */
        public void finishTopic(MindNode node) {}

        /**
         * In the layouts that honor it, setPosition true means (x, y) is the center of the box
         * described by the node's offsetA, and the node is moved into that box. With false, the
         * node keeps its position and only what lies below it is placed. level is the depth used
         * for spacing.
         */
        public abstract void arrange(MindNode node, boolean setPosition, float x, float y, int level);

        /**
         * Fills offsetA with the subtree's extent for the node and, recursively, for its
         * descendants. Some layouts also set offsetB or compute split data here.
         */
        public abstract void measure(MindNode node, int level);
    }

    // ===== FreeFormLayout =====

    public static class FreeFormLayout extends NodeLayout {
        public FreeFormLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Free-form children keep their own positions. When asked to position the topic, the whole
         * subtree is translated so its box center lands on (x, y); otherwise nothing moves here.
         * Example: x 100, y 50, offsetA (200, 80) and offsetB (30, 20) move the topic to (30, 30).
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            // Free-form placement has no side, so flags are cleared on the node and on each child.
            node.flags = 0;
            if (setPosition && node == topic) {
                PointF size = node.offsetA;
                float left = x - size.x / 2.0F;
                PointF offset = node.offsetB;
                moveTree(node, left + offset.x, y - size.y / 2.0F + offset.y);
            }
            if (node.isMovable() && !node.isRollUp()) {
                for (MindNode child : node.getChildren()) {
                    child.flags = 0;
                    MindNode.LayoutType type = child.getLayoutType();
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.FreeForm) {
                        // A child with its own layout arranges its subtree around where it already
                        // is, because setPosition is false.
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, false, 0.0F, 0.0F, level + 1);
                    } else {
                        // Children of the same kind recurse here. x and y are passed along but are
                        // used only for the topic, so these children are not moved.
                        arrange(child, false, x, y, level + 1);
                    }
                }
            }
            // Connector routing runs once, after the whole subtree has been arranged.
            if (node == topic) {
                finishTopic(topic);
            }
        }

        /**
         * The subtree box is the node's movable bounds united with each child's subtree box,
         * rebuilt from the child's position, offsetB and offsetA after that child is measured.
         * Example: node bounds (0, 0, 100, 40) at position (50, 20) and a child box (150, -30,
         * 250, 10) give offsetA (250, 70) and offsetB (50, 50).
         */
        @Override
        public void measure(MindNode node, int level) {
            // A new rectangle is created per call because the recursion below would overwrite a
            // shared field before this level is done. childBounds can be reused because it is
            // filled and consumed right after each child returns.
            RectF bounds = new RectF();
            if (node.isMovable()) {
                node.getMovableBounds(bounds);
                if (!node.isRollUp()) {
                    for (MindNode child : node.getChildren()) {
                        MindNode.LayoutType type = child.getLayoutType();
                        if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.FreeForm) {
                            MapLayoutEngine.layoutFor(engine, child).measure(child, level + 1);
                        } else {
                            measure(child, level + 1);
                        }
                        childBounds.left = child.getPosition().x - child.offsetB.x;
                        childBounds.top = child.getPosition().y - child.offsetB.y;
                        childBounds.right = childBounds.left + child.offsetA.x;
                        childBounds.bottom = childBounds.top + child.offsetA.y;
                        bounds.union(childBounds);
                    }
                }
            } else {
                // A non-movable node counts as a 32 by 16 box centered on its position.
                bounds.left = node.getPosition().x;
                bounds.top = node.getPosition().y;
                bounds.right = bounds.left;
                bounds.bottom = bounds.top;
                bounds.inset(-16.0F, -8.0F);
            }
            node.offsetA.x = bounds.width();
            node.offsetA.y = bounds.height();
            node.offsetB.x = node.getPosition().x - bounds.left;
            node.offsetB.y = node.getPosition().y - bounds.top;
        }

        /**
         * Sets the topic's extraOffset, the point its children's connectors start from, then
         * routes connectors. Routing is given the layout's own topic rather than the node
         * argument; both callers pass the topic itself.
         */
        @Override
        public void finishTopic(MindNode node) {
            PointF anchor = node.extraOffset;
            anchor.set(node.getPosition());
            // Underlined topics connect at the side end of the underline.
            if (compact && node.getParent() != null && node.getStyle().getShape() == 11) {
                // Moves the anchor below the text to the middle of the gap under it, then to the
                // end of the underline on the side facing away from the parent. Example: size (80,
                // 20), gap 4 and a topic right of its parent put the anchor at the position plus
                // (40, 12).
                anchor.y += node.getSize().y / 2.0F + node.getConnectors().getHandles().gapSize / 2.0F;
                int sign = node.getPosition().x >= node.getParent().getPosition().x ? 1 : -1;
                anchor.x += sign * node.getSize().x / 2.0F;
            }
            // Routing follows the secondary-stack mode: 0 uses layoutConnectorsDefault, 1
            // layoutBezierTree, 2 layoutOrthogonalTree; any other mode routes nothing.
            int mode = MapLayoutEngine.getModel(engine).getSecondaryStack().getFillColor();
            if (mode != 0) {
                if (mode != 1) {
                    if (mode != 2) {
                        return;
                    }
                    ConnectorLayout.layoutOrthogonalTree(topic);
                    return;
                }
                ConnectorLayout.layoutBezierTree(topic);
                return;
            }
            ConnectorLayout.layoutConnectorsDefault(topic, true);
        }

        /**
         * Shifts every node that collectAll gathers by the difference between the target and the
         * node's current position; a zero shift skips the walk.
         */
        public final void moveTree(MindNode node, float x, float y) {
            float dx = x - node.getPosition().x;
            float dy = y - node.getPosition().y;
            if (dx != 0.0F || dy != 0.0F) {
                ArrayList<MindNode> subtree = new ArrayList<>();
                node.collectAll(subtree);
                for (MindNode item : subtree) {
                    item.translate(dx, dy);
                }
            }
        }
    }

    // ===== HorizontalLayout =====
    // Children stacked vertically on the right and/or left side of the parent.

    public static class HorizontalLayout extends NodeLayout {
        /**
         * True for a root that is not underlined while DesignElement.hasDefaultFlag is false. In
         * that case the root's anchor stays at its center, and its first-level connectors get the
         * flared control points in placeConnector.
         */
        public boolean flaredRoot;
        /**
         * Level of the latest measure or arrange call; heightOfFirst and splitChildren use it for
         * the spacing between children.
         */
        public int depth;
        /**
         * Side currently being placed; placeRootAnchor and placeConnector read it.
         * arrangeBothSides switches it from true to false halfway through.
         */
        public boolean rightward;
        /**
         * Children before this index go on the right and the rest on the left. splitChildren sets
         * it while measuring, and arrangeBothSides reads it.
         */
        public int splitIndex;
        /**
         * Size of each side's block of children: x is the widest child plus the 50 gap (or 0 for
         * an empty side), and y is the stacked height including spacing.
         */
        public final PointF leftSize = new PointF();
        public final PointF rightSize = new PointF();

        public HorizontalLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * 6 for an expanded node with at least two children, plus 6 more with an outline, so the
         * result is 0, 6 or 12.
         */
        private float extraPadding(MindNode node) {
            float padding;
            if (!node.isRollUp() && node.getChildCount() > 1) {
                padding = 6.0F;
            } else {
                padding = 0.0F;
            }
            return node.hasOutline() ? padding + 6.0F : padding;
        }

        /**
         * Resolves an automatic side from the parent-set bits 1 and 2, otherwise from the topic's
         * x compared with its parent's. A root with no bits keeps its automatic side, which
         * arrange then lays out on both sides. rightward is true for every side except Left.
         * Example: an automatic side with flags 5 becomes Right, and sideFlags becomes 5.
         */
        private void updateSide() {
            int flags = topic.flags;
            if (side.isAutomatic()) {
                if ((flags & 3) != 0) {
                    side = (flags & 1) != 0 ? MindNode.BranchPlacement.Right : MindNode.BranchPlacement.Left;
                } else if (topic.getParent() != null) {
                    side = topic.getPosition().x >= topic.getParent().getPosition().x
                            ? MindNode.BranchPlacement.Right : MindNode.BranchPlacement.Left;
                }
            }
            rightward = side != MindNode.BranchPlacement.Left;
            sideFlags = (rightward ? 1 : 2) | 4;
            topic.flags = sideFlags;
        }

        /**
         * A movable node whose side is automatic or Manual gets children on both sides. Any other
         * side puts all children on one side, beyond the node's right or left edge.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            depth = level;
            updateSide();
            boolean underline = node.getStyle().getShape() == 11;
            flaredRoot = !DesignElement.hasDefaultFlag && !underline && node.getParent() == null;
            if (node.getParent() != null) {
                // A root's line width is not set here; arrangeBothSides sets it to 1.
                node.setLineWidth(rightward ? 2 : 3);
            }
            if (node.isMovable() && (side.isAutomatic() || side == MindNode.BranchPlacement.Manual)) {
                arrangeBothSides(node, setPosition, x, y, level);
                return;
            }
            // With setPosition, x is the box center, and arrangeSubtree receives the box's near
            // edge. Example: center 300, offsetA.x 200 and rightward give an edge at 200.
            placeRootAnchor();
            int sign = rightward ? 1 : -1;
            if (setPosition) {
                arrangeSubtree(node, x - sign * node.offsetA.x / 2.0F, y, level);
                return;
            }
            // Without setPosition, the node stays put and its children's column starts 50 past its
            // edge, centered on its y.
            if (node.isMovable() && !node.isRollUp()) {
                PointF center = node.getPosition();
                arrangeChildren(node, center.x + sign * (node.getSize().x / 2.0F + 50.0F), center.y, level);
            }
            // offsetB puts the node at the near end of its box: half its width from the left edge
            // when rightward, or the box width minus half its width when leftward. Example: a 200
            // box and a 60 node give 30 or 170.
            if (rightward) {
                node.offsetB.set(node.getSize().x / 2.0F, node.offsetA.y / 2.0F);
                return;
            }
            node.offsetB.set(node.offsetA.x - node.getSize().x / 2.0F, node.offsetA.y / 2.0F);
        }

        /**
         * Children's heights stack with spacing(level) between them, and their widest subtree plus
         * a 50 gap is added to the node's own full-bounds width. Example at level 0: a node 80 by
         * 30 with children 100 by 20 and 120 by 40 gives a children height of 20 + 40 + 26 = 86
         * and a children width of 170, so offsetA is (250, 92) after 6 padding for two children.
         */
        @Override
        public void measure(MindNode node, int level) {
            depth = level;
            if (node.isMovable()) {
                float childrenWidth = 0.0F;
                float childrenHeight;
                if (!node.isRollUp() && node.getChildCount() > 0) {
                    float totalHeight = 0.0F;
                    for (MindNode child : node.getChildren()) {
                        MindNode.LayoutType type = child.getLayoutType();
                        // A child of another explicit type is measured by its own layout;
                        // Horizontal and ParentDefined children recurse here.
                        if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Horizontal) {
                            MapLayoutEngine.layoutFor(engine, child).measure(child, level + 1);
                        } else {
                            measure(child, level + 1);
                        }
                        childrenWidth = Math.max(childrenWidth, child.offsetA.x);
                        totalHeight += child.offsetA.y;
                    }
                    childrenWidth += 50.0F;
                    childrenHeight = (node.getChildCount() - 1) * spacing(level) + totalHeight;
                } else {
                    childrenHeight = 0.0F;
                }
                node.getFullBounds(temp);
                PointF size = node.offsetA;
                size.set(temp.width(), temp.height());
                // An underlined node in compact mode reserves room for the gap under its text.
                if (compact && node.getStyle().getShape() == 11) {
                    size.y += node.getConnectors().getHandles().gapSize;
                }
                size.y = Math.max(childrenHeight, size.y);
                size.x += childrenWidth;
                size.y = size.y + extraPadding(node);
                // For the topic, splitChildren may replace these one-sided totals with the
                // two-sided split.
                if (node == topic) {
                    depth = level;
                    splitChildren();
                }
                return;
            }
            // A non-movable node counts as 32 by 16.
            node.offsetA.set(32.0F, 16.0F);
        }

        /**
         * Routes the connector from the parent's extraOffset to this node's near side at column
         * edge x, shifted by getTextTopOffset, and leaves the node's own start point for its
         * children in extraOffset. The layer's path type picks the shape: 0 gives a cubic Bezier,
         * 1 or 2 give elbow controls (ortho routing for 2), and 3 gives a straight line; other
         * values set no style.
         */
        public final void placeConnector(MindNode node, float x) {
            int sign = rightward ? 1 : -1;
            ConnectorPath path = node.getConnectors().getHandles();
            PointF start;
            if (node.getParent() != null) {
                start = node.getParent().extraOffset;
            } else {
                // A root's connector starts at its own center.
                start = node.getPosition();
            }
            path.startAnchor.set(start);
            PointF end = path.endAnchor;
            float dir = sign;
            end.x = x + node.getTextTopOffset() * dir;
            end.y = node.getPosition().y;
            boolean underline = compact && node.getStyle().getShape() == 11;
            if (underline && node.isMovable()) {
                // An underlined, movable node is reached at its underline, half its height plus
                // half the gap below its center.
                end.y = end.y + node.getSize().y / 2.0F + path.gapSize / 2.0F;
            }
            node.getConnectors().setDragging(false);
            int routeMode = node.getConnectors().getLayer().getPathType();
            if (routeMode == 0) {
                PointF first = path.firstControl;
                PointF second = path.secondControl;
                first.set(start);
                second.set(end);
                // First-level children of a flared root get controls that leave the root almost
                // horizontally. Example: start (0, 0), end (100, 50) and rightward move the first
                // control to (35, 1.25); then second.x = 54.5 and first.x = 48.65, the last blend
                // using the new second.x.
                if (flaredRoot && node.getParent().getParent() == null) {
                    first.x += dir * 0.7F * 50.0F;
                    first.y = first.y * 0.975F + second.y * 0.025F;
                    second.x = first.x * 0.7F + second.x * 0.3F;
                    first.x = first.x * 0.3F + second.x * 0.7F;
                } else {
                    // Otherwise both controls move 30 toward each other along x. Example: start x
                    // 0 and end x 100 give controls at 30 and 70.
                    float offset = 0.6F * dir * 50.0F;
                    first.x = first.x + offset;
                    second.x -= offset;
                }
                if (node.isHiddenByParent()) {
                    // A hidden node's end is pushed 8 further out in the current direction.
                    end.x += 16.0F * dir / 2.0F;
                }
                path.setStyle(ConnectorPath.ConnectorStyle.CubicBezier);
            } else if (routeMode == 1 || routeMode == 2) {
                PointF first = path.firstControl;
                PointF second = path.secondControl;
                first.set(start);
                second.set(end);
                // The chained assignment first moves second.x back 25 from the end, then copies it
                // to first.x, so both controls share one x and the elbow sits 25 before the child.
                first.x = second.x -= 0.5F * dir * 50.0F;
                if (node.isHiddenByParent()) {
                    end.x += 16.0F * dir / 2.0F;
                }
                path.setOrthoRouted(node.getConnectors().getLayer().getPathType() == 2);
            } else if (routeMode == 3) {
                if (node.isHiddenByParent()) {
                    end.x += 16.0F * dir / 2.0F;
                }
                path.setStyle(ConnectorPath.ConnectorStyle.Straight);
            }
            // reservedPoint becomes the start point for this node's own children. For a hidden
            // node it is the end point, unlocked. Otherwise it is the node's center x at the end's
            // height, moved to the far edge (less getTextTopOffset) when the node is underlined or
            // has expanded children and is not Matrix.
            PointF reserved = path.reservedPoint;
            reserved.set(end);
            if (node.isHiddenByParent()) {
                path.endLocked = false;
            } else {
                reserved.x = node.getPosition().x;
                if (underline || node.getChildCount() != 0 && !node.isRollUp()
                        && node.getLayoutType() != MindNode.LayoutType.Matrix) {
                    reserved.x += dir * (node.getSize().x / 2.0F - node.getTextTopOffset());
                }
                path.endLocked = true;
            }
            // extraOffset receives a copy, so the cap handling below can reset reservedPoint
            // without moving where grandchildren connect.
            node.extraOffset.set(reserved);
            path.setHasJump(false);
            path.direction = rightward ? ConnectorPath.ConnectorDirection.LeftToRight
                    : ConnectorPath.ConnectorDirection.RightToLeft;
            if (!underline) {
                // Path cap 8 resets this node's reserved point to its center. Path cap 7 does the
                // same for the parent, provided the parent is not underlined and this node is not
                // the topic.
                int endMode = node.getConnectors().getLayer().getPathCap();
                if (endMode == 8) {
                    node.getConnectors().getHandles().reservedPoint.set(node.getPosition());
                    return;
                }
                if (endMode == 7 && node != topic) {
                    MindNode parent = node.getParent();
                    if (parent != null && parent.getStyle().getShape() != 11) {
                        parent.getConnectors().getHandles().reservedPoint.set(parent.getPosition());
                    }
                }
            }
        }

        /**
         * Height of the first count children with spacing between them but not after the last.
         * Example: spacing 9 and heights 20, 30, 40 with count 2 give 59; count 0 gives 0. A count
         * above the number of children is clamped.
         */
        public final float heightOfFirst(MindNode node, int count) {
            float spacing = spacing(depth);
            int limit = Math.min(node.getChildren().size(), count);
            float total = 0.0F;
            for (int index = 0; index < limit; index++) {
                total += node.getChildren().get(index).offsetA.y + spacing;
            }
            return total > 0.0F ? total - spacing : total;
        }

        /**
         * Widest offsetA.x among the children from index from up to, but not including, to,
         * clamped to the list; an empty range gives 0.
         */
        public final float maxChildWidth(MindNode node, int from, int to) {
            int limit = Math.min(node.getChildren().size(), to);
            float width = 0.0F;
            for (; from < limit; from++) {
                width = Math.max(width, node.getChildren().get(from).offsetA.x);
            }
            return width;
        }

        /** Splits the children between the right side (first part) and the left side. */
        public final void splitChildren() {
            // Only roots and topics with a non-automatic side are split, and only for a side other
            // than Left or Right with expanded children; otherwise the offsetA from measure
            // stands.
            if (topic.getParent() == null || !side.isAutomatic()) {
                if (side != MindNode.BranchPlacement.Left && side != MindNode.BranchPlacement.Right
                        && topic.getChildCount() != 0 && !topic.isRollUp()) {
                    float firstHeight = heightOfFirst(topic, topic.getChildCount());
                    float spacing = spacing(depth);
                    float secondHeight;
                    // Switches on the placement's ordinal: 2 keeps every child on the right, 3
                    // moves all of them to the left, 6 splits at the first child left of the
                    // topic, and any other placement balances the two heights.
                    switch (side.ordinal()) {
                        case 2:
                            splitIndex = topic.getChildCount();
                            secondHeight = 0.0F;
                            break;
                        case 3:
                            splitIndex = 0;
                            secondHeight = firstHeight;
                            firstHeight = 0.0F;
                            break;
                        case 6: {
                            // split where the children move to the left of the topic
                            splitIndex = topic.getChildCount();
                            for (int index = 0; index < topic.getChildCount(); index++) {
                                if (topic.getChild(index).getPosition().x < topic.getPosition().x) {
                                    splitIndex = index;
                                    break;
                                }
                            }
                            float upper = heightOfFirst(topic, splitIndex);
                            float rest = firstHeight - upper;
                            // The spacing between the last right child and the first left one
                            // belongs to neither side, so it is subtracted from the rest when both
                            // sides are nonempty. Example: heights 20, 30, 32, spacing 9, total
                            // 100, split at 1: right 20, left 100 - 20 - 9 = 71.
                            secondHeight = rest > 0.0F && upper > 0.0F ? rest - spacing : rest;
                            firstHeight = upper;
                            break;
                        }
                        default: {
                            splitIndex = topic.getChildCount();
                            // With fewer than two children, everything stays on the right.
                            if (splitIndex < 2) {
                                firstHeight = heightOfFirst(topic, splitIndex);
                                secondHeight = 0.0F;
                                break;
                            }
                            // balance the heights of both sides
                            int count = 1;
                            float upper = 0.0F;
                            // Grows the right part, starting from two children, until it reaches
                            // half the total height; after the step back below, the right side
                            // still keeps at least one child.
                            while (count < splitIndex) {
                                count++;
                                upper = heightOfFirst(topic, count);
                                if (upper >= firstHeight / 2.0F) {
                                    splitIndex = count;
                                    break;
                                }
                            }
                            // Steps back one child when that lands closer to half. Example:
                            // heights 40, 10, 10, 40, spacing 9, total 127. Count 3 reaches 78,
                            // but 2 × 59 is 9 away from 127 against 29 for 2 × 78, so splitIndex
                            // becomes 2, the right side 59 and the left side 127 - 59 - 9 = 59.
                            if (Math.abs(heightOfFirst(topic, splitIndex - 1) * 2.0F - firstHeight)
                                    < Math.abs(2.0F * upper - firstHeight)) {
                                splitIndex--;
                                upper -= topic.getChildren().get(splitIndex).offsetA.y + spacing;
                            }
                            float rest = firstHeight - upper;
                            secondHeight = rest > 0.0F ? rest - spacing : rest;
                            firstHeight = upper;
                            break;
                        }
                    }
                    float padding = extraPadding(topic);
                    rightSize.x = maxChildWidth(topic, 0, splitIndex);
                    // The 50 gap is added only for a side that has children.
                    if (rightSize.x > 0.0F) {
                        rightSize.x += 50.0F;
                    }
                    rightSize.y = firstHeight;
                    leftSize.x = maxChildWidth(topic, splitIndex, topic.getChildCount());
                    if (leftSize.x > 0.0F) {
                        leftSize.x += 50.0F;
                    }
                    leftSize.y = secondHeight;
                    PointF size = topic.getSize();
                    // The topic's own size, not its full bounds, forms the middle of the total
                    // width. The height is the tallest of the node and the two sides, plus
                    // padding.
                    topic.offsetA.x = size.x + rightSize.x + leftSize.x;
                    topic.offsetA.y = Math.max(Math.max(size.y, leftSize.y), rightSize.y) + padding;
                }
            }
        }

        /**
         * Gap between siblings: 26 for children of a level-0 node, 9 at level 1, 6 deeper.
         */
        public final float spacing(int level) {
            if (level != 0) {
                if (level != 1) {
                    return 6.0F;
                }
                return 9.0F;
            }
            return 26.0F;
        }

        /**
         * Stacks children in slots of their height plus spacing, centered on y, so half a spacing
         * pads the top and bottom. Example: heights 20 and 40, spacing 9 and y 0 give a slot total
         * of 78 and centers at -24.5 and 14.5.
         */
        public final void arrangeChildren(MindNode node, float x, float y, int level) {
            float spacing = spacing(level);
            float totalHeight = 0.0F;
            for (MindNode child : node.getChildren()) {
                totalHeight += child.offsetA.y + spacing;
            }
            float top = y - totalHeight / 2.0F;
            for (MindNode child : node.getChildren()) {
                child.flags = sideFlags;
                child.setLineWidth(rightward ? 2 : 3);
                MindNode.LayoutType type = child.getLayoutType();
                PointF size = child.offsetA;
                float childY = top + (size.y + spacing) / 2.0F;
                if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Horizontal) {
                    // A child with its own layout gets its box center, half its width past column
                    // edge x, and is arranged there before its connector is routed to x.
                    float childX = x + (rightward ? 1 : -1) * size.x / 2.0F;
                    MapLayoutEngine.layoutFor(engine, child).arrange(child, true, childX, childY, level + 1);
                    placeConnector(child, x);
                } else {
                    arrangeSubtree(child, x, childY, level + 1);
                }
                top += child.offsetA.y + spacing;
            }
        }

        /**
         * Places a node so its full bounds start at column edge x, centered on y, then places its
         * children 50 past its far edge. dx and dy are how far the full-bounds center sits from
         * the position. Example: x 100, width 60, dx 0 and rightward give position x 130 and a
         * children column at 210.
         */
        public final void arrangeSubtree(MindNode node, float x, float y, int level) {
            int sign = rightward ? 1 : -1;
            float dx;
            float dy;
            float width;
            if (node.isMovable()) {
                node.getFullBounds(temp);
                dx = temp.centerX() - node.getPosition().x;
                dy = temp.centerY() - node.getPosition().y;
                width = temp.width();
            } else {
                width = node.offsetA.x;
                dx = 0.0F;
                dy = 0.0F;
            }
            float dir = sign;
            node.setPosition(x - dx + dir * width / 2.0F, y - dy);
            node.setLineWidth(rightward ? 2 : 3);
            // The topic itself only sets its anchor; every other node also gets its incoming
            // connector.
            if (node == topic) {
                placeRootAnchor();
            } else {
                placeConnector(node, x);
            }
            if (node.isMovable()) {
                if (!node.isRollUp()) {
                    arrangeChildren(node, x + dir * (50.0F + width), y, level);
                }
                if (rightward) {
                    // offsetB measures from the position to the box's left and top edges,
                    // corrected by the full-bounds offset.
                    node.offsetB.set(width / 2.0F - dx, node.offsetA.y / 2.0F - dy);
                    return;
                }
                node.offsetB.set(node.offsetA.x - width / 2.0F - dx, node.offsetA.y / 2.0F - dy);
                return;
            }
            // A non-movable node is centered in its box.
            node.offsetB.set(node.offsetA.x / 2.0F, node.offsetA.y / 2.0F);
        }

        /**
         * Computes the point the topic's children connect from and stores it in both extraOffset
         * and the reserved point. Unless the root is flared, the point moves from the center to
         * the current side's edge, less getTextTopOffset. An underlined compact non-root moves
         * down to the middle of the gap below its movable bounds.
         */
        public final void placeRootAnchor() {
            PointF anchor = topic.extraOffset;
            anchor.set(topic.getPosition());
            int sign = rightward ? 1 : -1;
            if (!flaredRoot) {
                anchor.x += sign * (topic.getSize().x / 2.0F - topic.getTextTopOffset());
            }
            boolean underline = topic.getStyle().getShape() == 11;
            if (compact && underline && topic.getParent() != null) {
                topic.getMovableBounds(childBounds);
                anchor.y = childBounds.bottom + topic.getConnectors().getHandles().gapSize / 2.0F;
            }
            topic.getConnectors().getHandles().reservedPoint.set(anchor);
        }

        /**
         * With setPosition, (x, y) is the box center, and the node is shifted by half the
         * difference of the side widths. Example: a left side of 200 and a right side of 100 shift
         * the node 50 right, so the box spanning 200 to its left and 100 to its right is centered
         * on x.
         */
        public final void arrangeBothSides(MindNode node, boolean setPosition, float x, float y, int level) {
            if (setPosition) {
                float shift = 0.0F;
                if (leftSize.x > 0.0F) {
                    shift = (leftSize.x - rightSize.x) / 2.0F;
                } else if (rightSize.x > 0.0F) {
                    // With only a right side, the shift to the left is half of what the children
                    // add to the width.
                    shift = -(node.offsetA.x - node.getSize().x) / 2.0F;
                }
                node.setPosition(x + shift, y);
            }
            node.setLineWidth(1);
            if (!node.isRollUp()) {
                // rightward is set before each side so that placeRootAnchor and placeConnector
                // compute that side's edge; it stays false after the call.
                rightward = true;
                placeRootAnchor();
                float spacing = spacing(level);
                float rightX = node.getPosition().x + (node.getSize().x / 2.0F + 50.0F);
                // top starts half a spacing above the stacked block, as in arrangeChildren.
                float top = node.getPosition().y - (rightSize.y + spacing) / 2.0F;
                // 5 marks right and down for the right-hand children; the 6 set below marks left
                // and down.
                sideFlags = 5;
                for (int index = 0; index < splitIndex; index++) {
                    MindNode child = node.getChildren().get(index);
                    child.flags = sideFlags;
                    child.setLineWidth(2);
                    MindNode.LayoutType type = child.getLayoutType();
                    PointF size = child.offsetA;
                    float childY = top + (size.y + spacing) / 2.0F;
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Horizontal) {
                        float childX = rightX + size.x / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, childX, childY, level + 1);
                        placeConnector(child, rightX);
                    } else {
                        arrangeSubtree(child, rightX, childY, level + 1);
                    }
                    top += child.offsetA.y + spacing;
                }

                rightward = false;
                // AutomaticCW stacks the left side bottom-up.
                int order = side == MindNode.BranchPlacement.AutomaticCW ? -1 : 1;
                placeRootAnchor();
                float leftX = node.getPosition().x - (node.getSize().x / 2.0F + 50.0F);
                float centerY = node.getPosition().y;
                float dir = order;
                // With order -1, leftTop starts below the center and moves up, so the left
                // children run bottom-up. Example: a left height of 100 and spacing 26 give
                // leftTop at y + 63, and a first child 30 high is centered at y + 35.
                float leftTop = centerY - (leftSize.y + spacing) * dir / 2.0F;
                sideFlags = 6;
                int count = node.getChildCount();
                for (int index = splitIndex; index < count; index++) {
                    MindNode child = node.getChildren().get(index);
                    child.flags = sideFlags;
                    child.setLineWidth(3);
                    MindNode.LayoutType type = child.getLayoutType();
                    PointF size = child.offsetA;
                    float childY = leftTop + (size.y + spacing) * dir / 2.0F;
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Horizontal) {
                        float childX = leftX - size.x / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, childX, childY, level + 1);
                        placeConnector(child, leftX);
                    } else {
                        arrangeSubtree(child, leftX, childY, level + 1);
                    }
                    leftTop += (child.offsetA.y + spacing) * dir;
                }
            }
            // offsetB is the distance from the position to the box's left edge: the whole left
            // side plus half the node.
            node.offsetB.set(leftSize.x + node.getSize().x / 2.0F, node.offsetA.y / 2.0F);
        }
    }

    // ===== VerticalLayout =====
    // Children spread horizontally above and/or below the parent.

    public static class VerticalLayout extends NodeLayout {
        /**
         * Level of the latest measure or arrange call, used by widthOfFirst and splitChildren for
         * spacing.
         */
        public int depth;
        /**
         * Side being placed; arrangeBothSides sets it to false for the top children and to true
         * for the bottom ones.
         */
        public boolean downward;
        /**
         * Children before this index go above the topic and the rest below; set by splitChildren.
         */
        public int splitIndex;
        /**
         * Size of each side's block: x is the row width including spacing, and y is the tallest
         * child plus a 60 gap, or 0 for an empty side.
         */
        public final PointF topSize = new PointF();
        public final PointF bottomSize = new PointF();

        public VerticalLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Spreads children in a row centered on x, each in a slot of its width plus spacing; y is
         * the row's near edge. Example: widths 100 and 120, spacing 32 and x 0 give a total of 284
         * and centers at -76 and 66.
         */
        private void arrangeChildren(MindNode node, float x, float y, int level) {
            float spacing = spacing(level);
            float totalWidth = 0.0F;
            for (MindNode child : node.getChildren()) {
                totalWidth += child.offsetA.x + spacing;
            }
            float left = x - totalWidth / 2.0F;
            for (MindNode child : node.getChildren()) {
                child.flags = sideFlags;
                MindNode.LayoutType type = child.getLayoutType();
                PointF size = child.offsetA;
                float childX = left + (size.x + spacing) / 2.0F;
                if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Vertical) {
                    // A child with its own layout gets its box center, half its height past the
                    // row edge; its connector then ends at the child's center because alongAxis is
                    // false.
                    float childY = y + (downward ? 1 : -1) * size.y / 2.0F;
                    MapLayoutEngine.layoutFor(engine, child).arrange(child, true, childX, childY, level + 1);
                    placeConnector(child, childY, false);
                } else {
                    arrangeSubtree(child, childX, y, level + 1);
                }
                left += child.offsetA.x + spacing;
            }
        }

        /**
         * Places a node so its full bounds start at row edge y, centered horizontally on x, then
         * places its children's row 60 past its far edge. Example: y 100, height 30, downward and
         * dy 0 give position y 115 and a children row at 190.
         */
        private void arrangeSubtree(MindNode node, float x, float y, int level) {
            int sign = downward ? 1 : -1;
            float dx;
            float dy;
            float height;
            if (node.isMovable()) {
                node.getFullBounds(temp);
                dx = temp.centerX() - node.getPosition().x;
                dy = temp.centerY() - node.getPosition().y;
                height = temp.height();
            } else {
                height = node.offsetA.y;
                dx = 0.0F;
                dy = 0.0F;
            }
            float dir = sign;
            node.setPosition(x - dx, y - dy + dir * height / 2.0F);
            if (node == topic) {
                placeRootAnchor();
            } else {
                placeConnector(node, y, true);
            }
            if (node.isMovable() && !node.isRollUp()) {
                arrangeChildren(node, x, y + dir * (60.0F + height), level);
            }
            if (node.isMovable()) {
                if (downward) {
                    node.offsetB.set(node.offsetA.x / 2.0F - dx, height / 2.0F - dy);
                    return;
                }
                node.offsetB.set(node.offsetA.x / 2.0F - dx, node.offsetA.y - height / 2.0F - dy);
                return;
            }
            node.offsetB.set(node.offsetA.x / 2.0F, node.offsetA.y / 2.0F);
        }

        /**
         * Point the topic's children connect from: its bottom edge when downward, otherwise its
         * top edge, less getTextTopOffset. It is stored in both extraOffset and the reserved
         * point.
         */
        private void placeRootAnchor() {
            PointF anchor = topic.extraOffset;
            anchor.set(topic.getPosition());
            int sign = downward ? 1 : -1;
            anchor.y += sign * (topic.getSize().y / 2.0F - topic.getTextTopOffset());
            topic.getConnectors().getHandles().reservedPoint.set(anchor);
        }

        /**
         * Only the exact Automatic value is resolved: first from bits 4 and 8 set by the parent,
         * then from the topic's y compared with its parent's. A root without bits stays Automatic
         * and is laid out on both sides. Bit 1 is always set, so sideFlags is 5 or 9.
         */
        private void updateSide() {
            int flags = topic.flags;
            if (side == MindNode.BranchPlacement.Automatic) {
                if ((flags & 0xc) != 0) {
                    side = (flags & 4) != 0 ? MindNode.BranchPlacement.Bottom : MindNode.BranchPlacement.Top;
                } else if (topic.getParent() != null) {
                    if (topic.getPosition().y >= topic.getParent().getPosition().y) {
                        side = MindNode.BranchPlacement.Bottom;
                    } else {
                        side = MindNode.BranchPlacement.Top;
                    }
                }
            }
            downward = side != MindNode.BranchPlacement.Top;
            sideFlags = (downward ? 4 : 8) | 1;
            topic.flags = sideFlags;
        }

        /**
         * shift = (top - bottom) / 2. Top children sit 60 above the box and bottom children 60
         * below it. 9 is up and right; 5 is down and right.
         */
        private void arrangeBothSides(MindNode node, boolean setPosition, float x, float y, int level) {
            if (setPosition) {
                float shift = 0.0F;
                // When only the top side has children, the node is pushed down by half of what
                // they add, because the box extends only above it. Example: a top block of 100
                // makes offsetA.y the node height plus 100, so the shift is 50.
                if (bottomSize.y > 0.0F) {
                    shift = (topSize.y - bottomSize.y) / 2.0F;
                } else if (topSize.y > 0.0F) {
                    shift = (node.offsetA.y - node.getSize().y) / 2.0F;
                }
                node.setPosition(x, y + shift);
            }
            if (!node.isRollUp()) {
                // downward is set before each side so that placeRootAnchor and the connectors use
                // that side's edge.
                downward = false;
                float spacing = spacing(level);
                // left starts half a spacing before the top row's width so the row is centered on
                // the node, as in arrangeChildren.
                float left = node.getPosition().x - (topSize.x + spacing) / 2.0F;
                // topY is the row edge for the top children, 60 above the node's top edge.
                float topY = node.getPosition().y - (node.getSize().y / 2.0F + 60.0F);
                placeRootAnchor();
                sideFlags = 9;
                for (int index = 0; index < splitIndex; index++) {
                    MindNode child = node.getChildren().get(index);
                    child.flags = sideFlags;
                    MindNode.LayoutType type = child.getLayoutType();
                    PointF size = child.offsetA;
                    float childX = left + (size.x + spacing) / 2.0F;
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Vertical) {
                        float childY = topY - size.y / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, childX, childY, level + 1);
                        placeConnector(child, childY, false);
                    } else {
                        // Children of the same type get row edge topY and are placed above it,
                        // because downward is false.
                        arrangeSubtree(child, childX, topY, level + 1);
                    }
                    left += child.offsetA.x + spacing;
                }

                downward = true;
                placeRootAnchor();
                float bottomLeft = node.getPosition().x - (bottomSize.x + spacing) / 2.0F;
                float bottomY = node.getPosition().y + (node.getSize().y / 2.0F + 60.0F);
                int count = node.getChildCount();
                sideFlags = 5;
                for (int index = splitIndex; index < count; index++) {
                    MindNode child = node.getChildren().get(index);
                    child.flags = sideFlags;
                    MindNode.LayoutType type = child.getLayoutType();
                    PointF size = child.offsetA;
                    float childX = bottomLeft + (size.x + spacing) / 2.0F;
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Vertical) {
                        float childY = bottomY + size.y / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, childX, childY, level + 1);
                        placeConnector(child, childY, false);
                    } else {
                        arrangeSubtree(child, childX, bottomY, level + 1);
                    }
                    bottomLeft += child.offsetA.x + spacing;
                }
            }
            // offsetB is the distance from the position to the box top: the top block plus half
            // the node.
            node.offsetB.set(node.offsetA.x / 2.0F, topSize.y + node.getSize().y / 2.0F);
        }

        /**
         * Uses the two-sided layout only for a movable node whose side is still Automatic or is
         * Manual; otherwise all children go on one side, 60 past the node's top or bottom edge.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            depth = level;
            updateSide();
            if (node.isMovable()) {
                MindNode.BranchPlacement placement = side;
                if (placement == MindNode.BranchPlacement.Automatic || placement == MindNode.BranchPlacement.Manual) {
                    arrangeBothSides(node, setPosition, x, y, level);
                    return;
                }
            }
            int sign = downward ? 1 : -1;
            if (setPosition) {
                // With setPosition, x is the box center and y becomes the box's near edge.
                // Example: y 0, offsetA.y 200 and downward give an edge at -100.
                arrangeSubtree(node, x, y - sign * node.offsetA.y / 2.0F, level);
                return;
            }
            placeRootAnchor();
            if (downward) {
                node.offsetB.set(node.offsetA.x / 2.0F, node.getSize().y / 2.0F);
            } else {
                node.offsetB.set(node.offsetA.x / 2.0F, node.offsetA.y - node.getSize().y / 2.0F);
            }
            if (node.isMovable() && !node.isRollUp()) {
                PointF center = node.getPosition();
                arrangeChildren(node, center.x, center.y + sign * (node.getSize().y / 2.0F + 60.0F), level);
            }
        }

        /**
         * Width is the children's row with spacing(level) gaps; height is the tallest child plus
         * 60, added below the node's own full height. Example at level 0: a node 80 by 30 with
         * children 100 by 20 and 120 by 40 gives a row 252 wide and 100 high, so offsetA is (256,
         * 130) with padding 4.
         */
        @Override
        public void measure(MindNode node, int level) {
            depth = level;
            if (node.isMovable()) {
                float childrenWidth = 0.0F;
                float childrenHeight;
                if (!node.isRollUp() && node.getChildCount() > 0) {
                    float maxHeight = 0.0F;
                    float totalWidth = 0.0F;
                    for (MindNode child : node.getChildren()) {
                        MindNode.LayoutType type = child.getLayoutType();
                        if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.Vertical) {
                            MapLayoutEngine.layoutFor(engine, child).measure(child, level + 1);
                        } else {
                            measure(child, level + 1);
                        }
                        maxHeight = Math.max(maxHeight, child.offsetA.y);
                        totalWidth += child.offsetA.x;
                    }
                    childrenWidth = (node.getChildCount() - 1) * spacing(level) + totalWidth;
                    childrenHeight = maxHeight + 60.0F;
                } else {
                    childrenHeight = 0.0F;
                }
                node.getFullBounds(temp);
                PointF size = node.offsetA;
                size.set(temp.width(), temp.height());
                size.x = Math.max(childrenWidth, size.x);
                size.y += childrenHeight;
                size.x = size.x + extraPadding(node);
                if (node == topic) {
                    depth = level;
                    splitChildren();
                }
                return;
            }
            node.offsetA.set(32.0F, 16.0F);
        }

        /**
         * Routes the connector from the parent's extraOffset. With alongAxis, the end sits at row
         * edge y shifted by getTextTopOffset; without it, the end is the node's center. Path type
         * 0 gives a cubic Bezier whose controls leave and enter vertically by 36, 1 or 2 give an
         * elbow 30 before the end (ortho routing for 2), and 3 gives a straight line.
         */
        public final void placeConnector(MindNode node, float y, boolean alongAxis) {
            int sign;
            if (downward) {
                sign = 1;
            } else {
                sign = -1;
            }
            ConnectorPath path = node.getConnectors().getHandles();
            PointF start;
            if (node.getParent() != null) {
                start = node.getParent().extraOffset;
            } else {
                start = node.getPosition();
            }
            path.startAnchor.set(start);
            PointF end = path.endAnchor;
            end.set(node.getPosition());
            if (alongAxis) {
                end.y = y + sign * node.getTextTopOffset();
            }
            node.getConnectors().setDragging(false);
            int routeMode = node.getConnectors().getLayer().getPathType();
            if (routeMode == 0) {
                PointF first = path.firstControl;
                PointF second = path.secondControl;
                first.set(start);
                second.set(end);
                float dir = sign;
                first.y = first.y + dir * 0.6F * 60.0F;
                second.y += -sign * 0.6F * 60.0F;
                if (node.isHiddenByParent()) {
                    end.y += dir * 16.0F / 2.0F;
                }
                path.setStyle(ConnectorPath.ConnectorStyle.CubicBezier);
            } else if (routeMode == 1 || routeMode == 2) {
                PointF first = path.firstControl;
                PointF second = path.secondControl;
                first.set(start);
                second.set(end);
                float dir = sign;
                // Chained: second.y moves 30 back from the end, then first.y copies it, which puts
                // both controls on one horizontal line.
                first.y = second.y = second.y - 0.5F * dir * 60.0F;
                if (node.isHiddenByParent()) {
                    end.y += dir * 16.0F / 2.0F;
                }
                path.setOrthoRouted(node.getConnectors().getLayer().getPathType() == 2);
            } else if (routeMode == 3) {
                if (node.isHiddenByParent()) {
                    end.y += sign * 16.0F / 2.0F;
                }
                path.setStyle(ConnectorPath.ConnectorStyle.Straight);
            }
            PointF reserved = path.reservedPoint;
            reserved.set(end);
            // Only alongAxis connectors lock their end. The reserved point, where the children
            // start, moves to the far edge when the node has expanded children.
            if (node.isHiddenByParent()) {
                path.endLocked = false;
            } else if (alongAxis) {
                reserved.y = node.getPosition().y;
                if (node.getChildCount() != 0 && !node.isRollUp()) {
                    reserved.y += sign * (node.getSize().y / 2.0F - node.getTextTopOffset());
                }
                path.endLocked = true;
            } else {
                path.endLocked = false;
            }
            // extraOffset takes a copy of the reserved point before the cap rules below can reset
            // it.
            node.extraOffset.set(reserved);
            path.setHasJump(false);
            path.direction = downward ? ConnectorPath.ConnectorDirection.TopToBottom
                    : ConnectorPath.ConnectorDirection.BottomToTop;

            // Cap 8 resets this node's reserved point to its center; cap 7 resets the parent's
            // reserved point, unless this node is the topic.
            int endMode = node.getConnectors().getLayer().getPathCap();
            if (endMode == 8) {
                path.reservedPoint.set(node.getPosition());
                return;
            }
            if (endMode == 7 && node != topic) {
                MindNode parent = node.getParent();
                if (parent != null) {
                    parent.getConnectors().getHandles().reservedPoint.set(parent.getPosition());
                }
            }
        }

        /**
         * Tallest offsetA.y in the clamped index range; 0 when the range is empty.
         */
        public final float maxChildHeight(MindNode node, int from, int to) {
            int limit = Math.min(node.getChildren().size(), to);
            float height = 0.0F;
            for (; from < limit; from++) {
                height = Math.max(height, node.getChildren().get(from).offsetA.y);
            }
            return height;
        }

        /**
         * Width of the first count children with spacing between them. Example: spacing 15 and
         * widths 50 and 70 give 135.
         */
        public final float widthOfFirst(MindNode node, int count) {
            float spacing = spacing(depth);
            int limit = Math.min(node.getChildren().size(), count);
            float total = 0.0F;
            for (int index = 0; index < limit; index++) {
                total += node.getChildren().get(index).offsetA.x + spacing;
            }
            return total > 0.0F ? total - spacing : total;
        }

        /** Splits the children between the top side (first part) and the bottom side. */
        public final void splitChildren() {
            // Splits only for roots or an explicit side, a side other than Top or Bottom, and
            // expanded children; otherwise measure's offsetA stands.
            if (topic.getParent() == null || side != MindNode.BranchPlacement.Automatic) {
                if (side != MindNode.BranchPlacement.Top && side != MindNode.BranchPlacement.Bottom
                        && topic.getChildCount() != 0 && !topic.isRollUp()) {
                    float firstWidth = widthOfFirst(topic, topic.getChildCount());
                    float spacing = spacing(depth);
                    float secondWidth;
                    switch (side) {
                        // Manual splits at the first child below the topic; the children before it
                        // go on top.
                        case Manual: {
                            splitIndex = topic.getChildCount();
                            for (int index = 0; index < topic.getChildCount(); index++) {
                                if (topic.getChild(index).getPosition().y > topic.getPosition().y) {
                                    splitIndex = index;
                                    break;
                                }
                            }
                            float upper = widthOfFirst(topic, splitIndex);
                            float rest = firstWidth - upper;
                            secondWidth = rest > 0.0F && upper > 0.0F ? rest - spacing : rest;
                            firstWidth = upper;
                            break;
                        }
                        case Top:
                            splitIndex = topic.getChildCount();
                            secondWidth = 0.0F;
                            break;
                        case Bottom:
                            splitIndex = 0;
                            secondWidth = firstWidth;
                            firstWidth = 0.0F;
                            break;
                        // Balances the two row widths the same way HorizontalLayout balances
                        // heights. With fewer than two children, all go on top; otherwise at least
                        // one child always ends on top.
                        default: {
                            splitIndex = topic.getChildCount();
                            if (splitIndex < 2) {
                                firstWidth = widthOfFirst(topic, splitIndex);
                                secondWidth = 0.0F;
                                break;
                            }
                            // balance the widths of both sides
                            int count = 1;
                            float upper = 0.0F;
                            while (count < splitIndex) {
                                count++;
                                upper = widthOfFirst(topic, count);
                                if (upper >= firstWidth / 2.0F) {
                                    splitIndex = count;
                                    break;
                                }
                            }
                            // Example: widths 50, 10, 10, 50, spacing 12, total 156. Count 3
                            // reaches 94 against a half of 78, but 2 × 72 is 12 away from 156
                            // against 32 for 2 × 94, so splitIndex becomes 2, the top row 72 and
                            // the bottom row 156 - 72 - 12 = 72.
                            if (Math.abs(widthOfFirst(topic, splitIndex - 1) * 2.0F - firstWidth)
                                    < Math.abs(2.0F * upper - firstWidth)) {
                                splitIndex--;
                                upper -= topic.getChildren().get(splitIndex).offsetA.x + spacing;
                            }
                            float rest = firstWidth - upper;
                            secondWidth = rest > 0.0F ? rest - spacing : rest;
                            firstWidth = upper;
                            break;
                        }
                    }
                    float padding = extraPadding(topic);
                    topSize.y = maxChildHeight(topic, 0, splitIndex);
                    // The 60 gap is added only for a side that has children.
                    if (topSize.y > 0.0F) {
                        topSize.y += 60.0F;
                    }
                    topSize.x = firstWidth;
                    bottomSize.y = maxChildHeight(topic, splitIndex, topic.getChildCount());
                    if (bottomSize.y > 0.0F) {
                        bottomSize.y += 60.0F;
                    }
                    bottomSize.x = secondWidth;
                    PointF size = topic.getSize();
                    // The total height stacks the top block, the node and the bottom block; the
                    // width is the widest of the three plus padding.
                    topic.offsetA.y = size.y + bottomSize.y + topSize.y;
                    topic.offsetA.x = Math.max(Math.max(size.x, topSize.x), bottomSize.x) + padding;
                }
            }
        }

        /**
         * 4 for an expanded node with at least two children, plus 6 with an outline, so the result
         * is 0, 4, 6 or 10.
         */
        public final float extraPadding(MindNode node) {
            float padding;
            if (!node.isRollUp() && node.getChildCount() > 1) {
                padding = 4.0F;
            } else {
                padding = 0.0F;
            }
            return node.hasOutline() ? padding + 6.0F : padding;
        }

        /**
         * Gaps between siblings: 32 for children of a level-0 node, 15 at level 1, 12 deeper.
         */
        public final float spacing(int level) {
            if (level != 0) {
                if (level != 1) {
                    return 12.0F;
                }
                return 15.0F;
            }
            return 32.0F;
        }
    }

    // ===== ListLayout =====

    public static class ListLayout extends StackedLayout {
        /**
         * Box of the node's own width and full height, used for offsetB when the node keeps its
         * position.
         */
        public final RectF headerBounds = new RectF();

        public ListLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Places the topic at the near corner of its box and stacks its children below or above
         * it, indented by 30 in arrangeChildren. dx and dy are how far the full-bounds center sits
         * from the position.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            updateOrientation();
            int sign = leftToRight ? 1 : -1;
            int vertical = downward ? 1 : -1;
            boolean underline = compact && node.getStyle().getShape() == 11;
            float dx;
            float dy;
            if (!node.isHiddenByParent()) {
                node.getFullBounds(temp);
                node.getMovableBounds(childBounds);
                if (underline) {
                    temp.bottom += node.getConnectors().getHandles().gapSize;
                }
                dx = temp.centerX() - node.getPosition().x;
                dy = temp.centerY() - node.getPosition().y;
            } else {
                temp.left = node.getPosition().x;
                temp.top = node.getPosition().y;
                temp.right = temp.left + node.offsetA.x;
                temp.bottom = temp.top + node.offsetA.y;
                dx = 0.0F;
                dy = 0.0F;
            }
            if (setPosition) {
                float centerX;
                if (!node.isHiddenByParent()) {
                    // x is the box center; this moves the full bounds to the box's near edge.
                    // Example: offsetA.x 200, full width 80, dx 0, x 100 and leftToRight give
                    // centerX 40, so the bounds span 0 to 80 within a box spanning 0 to 200. y is
                    // aligned the same way vertically.
                    centerX = sign * (temp.width() - node.offsetA.x) / 2.0F + x - dx;
                    y += vertical * (temp.height() - node.offsetA.y) / 2.0F - dy;
                } else {
                    centerX = x;
                }
                node.setPosition(centerX, y);
                setOffsets(node, temp, dx, dy);
            } else {
                // Without setPosition, offsets are taken from a box of the node's own width and
                // full height, ignoring dx.
                headerBounds.set(0.0F, 0.0F, node.getSize().x, temp.height());
                setOffsets(node, headerBounds, 0.0F, dy);
            }
            if (node.isMovable()) {
                // The children's column edge is the box's near edge when the node was positioned,
                // otherwise the node's own edge. Their first row starts 9 past the full bounds,
                // and the first connector runs from the node's center height.
                float childX = setPosition ? x - sign * node.offsetA.x / 2.0F
                        : node.getPosition().x - sign * node.getSize().x / 2.0F;
                float childY = node.getPosition().y + vertical * (temp.height() / 2.0F + 3.0F + 6.0F) + dy;
                float lineY = node.getPosition().y;
                if (node.getParent() != null) {
                    node.setLineWidth(leftToRight ? 2 : 3);
                }
                arrangeChildren(node, childX, childY, lineY, level);
            }
        }

        @Override
        public void measure(MindNode node, int level) {
            // depth is recorded only for the topic; measureSubtree then handles the whole subtree.
            if (node == topic) {
                depth = level;
            }
            measureSubtree(node, level);
        }
    }

    // ===== TopDownLayout =====
    // Children in a row below (or above) the parent, joined by a straight bus.

    public static class TopDownLayout extends StackedLayout {
        public TopDownLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Centers the node over a row of its children placed 60 past its full bounds, and routes
         * each child's connector as a straight drop from a bus line.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            updateOrientation();
            int sign = leftToRight ? 1 : -1;
            int vertical = downward ? 1 : -1;
            boolean underline = compact && node.getStyle().getShape() == 11;
            float totalWidth = 0.0F;
            float dx;
            float dy;
            if (!node.isHiddenByParent()) {
                node.getFullBounds(temp);
                if (underline) {
                    temp.bottom += node.getConnectors().getHandles().gapSize;
                }
                dx = temp.centerX() - node.getPosition().x;
                dy = temp.centerY() - node.getPosition().y;
            } else {
                // Only the width and height of a hidden node's box are used, so the box is built
                // at the origin.
                temp.left = 0.0F;
                temp.top = 0.0F;
                temp.right = node.offsetA.x;
                temp.bottom = node.offsetA.y;
                dx = 0.0F;
                dy = 0.0F;
            }
            if (setPosition) {
                if (!node.isHiddenByParent()) {
                    x -= dx;
                    // x is the box center; the full bounds are centered on it horizontally, and
                    // their near edge is aligned with the box's near edge.
                    y += vertical * (temp.height() - node.offsetA.y) / 2.0F - dy;
                }
                node.setPosition(x, y);
            }
            PointF offset = node.offsetB;
            PointF size = node.offsetA;
            // offsetB places the position horizontally centered in the box and vertically half the
            // full height in from the box's near side.
            offset.x = size.x / 2.0F - dx;
            offset.y = (downward ? temp.height() / 2.0F : size.y - temp.height() / 2.0F) - dy;

            if (node.isMovable() && !node.isRollUp()) {
                for (MindNode child : node.getChildren()) {
                    totalWidth += child.offsetA.x;
                }
                // Row width adds 20 between neighbours. Example: children 100 and 120 wide give
                // 240.
                float rowWidth = node.getChildCount() > 1 ? totalWidth + (node.getChildCount() - 1) * 20.0F : totalWidth;
                float centerX = node.getPosition().x + dx;
                float dirX = sign;
                float centerY = node.getPosition().y + dy;
                float dirY = vertical;
                // rowY is the row's near edge, 60 past the full bounds; the anchor goes back 60
                // from it, to the bounds' edge under the node's x.
                float rowY = (temp.height() / 2.0F + 60.0F) * dirY + centerY;
                float lineY = node.getPosition().y;
                PointF anchor = node.extraOffset;
                anchor.set(node.getPosition().x, rowY - dirY * 60.0F);
                node.getConnectors().getHandles().reservedPoint.set(anchor);

                // childX is the row's near end: its left end moving right when leftToRight,
                // otherwise its right end moving left.
                float childX = centerX - rowWidth / 2.0F * dirX;
                for (MindNode child : node.getChildren()) {
                    child.flags = sideFlags;
                    MindNode.LayoutType type = child.getLayoutType();
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.TopDown) {
                        PointF childSize = child.offsetA;
                        float cx = childX + childSize.x * dirX / 2.0F;
                        float cy = rowY + childSize.y * dirY / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, cx, cy, level + 1);
                    } else {
                        // Children of the same type go to StackedLayout's arrangeSubtree, which
                        // stacks their descendants list-style. measure pairs this with
                        // measureSubtree, so only the topic's own children form a row.
                        arrangeSubtree(child, childX, rowY, lineY, level + 1);
                    }
                    // Overwrites whatever connector the child got: a straight drop from the bus to
                    // the child's near edge, with its end locked.
                    ConnectorPath path = child.getConnectors().getHandles();
                    path.setHasJump(false);
                    path.endLocked = true;
                    path.direction = downward ? ConnectorPath.ConnectorDirection.TopToBottom
                            : ConnectorPath.ConnectorDirection.BottomToTop;
                    PointF start = path.startAnchor;
                    // The bus sits 15 past the anchor. previousPoint copies start before start.x
                    // moves to the child, so it keeps the node's x. Example: anchor (100, 40),
                    // downward, child at x 250: previousPoint (100, 55), start (250, 55).
                    start.set(anchor);
                    start.y += 0.25F * dirY * 60.0F;
                    path.previousPoint.set(start);
                    PointF end = path.endAnchor;
                    end.set(child.getPosition());
                    start.x = end.x;
                    path.reservedPoint.set(end);
                    if (child.isMovable()) {
                        // A movable child is reached at its near edge; reservedPoint was copied
                        // from its center before this step.
                        end.y -= child.getSize().y * dirY / 2.0F;
                    }
                    path.setStyle(ConnectorPath.ConnectorStyle.Straight);
                    child.extraOffset.set(end);
                    childX += (child.offsetA.x + 20.0F) * dirX;
                }
            }
        }

        /**
         * Width is the children's row with 20 gaps; height is the tallest child plus 60, added to
         * the node's own full height. Children of the same type are measured by measureSubtree.
         * Example: children 100 by 20 and 120 by 40 under an 80 by 30 node without outline give
         * offsetA (240, 130).
         */
        @Override
        public void measure(MindNode node, int level) {
            depth = level;
            if (node.isMovable()) {
                float childrenWidth = 0.0F;
                float childrenHeight;
                if (!node.isRollUp() && node.getChildCount() > 0) {
                    float maxHeight = 0.0F;
                    float totalWidth = 0.0F;
                    for (MindNode child : node.getChildren()) {
                        MindNode.LayoutType type = child.getLayoutType();
                        if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.TopDown) {
                            MapLayoutEngine.layoutFor(engine, child).measure(child, level + 1);
                        } else {
                            measureSubtree(child, level + 1);
                        }
                        maxHeight = Math.max(maxHeight, child.offsetA.y);
                        totalWidth += child.offsetA.x;
                    }
                    childrenWidth = (node.getChildCount() - 1) * 20.0F + totalWidth;
                    childrenHeight = maxHeight + 60.0F;
                } else {
                    childrenHeight = 0.0F;
                }
                PointF size = node.offsetA;
                node.getFullBounds(temp);
                size.set(temp.width(), temp.height());
                if (compact && node.getStyle().getShape() == 11) {
                    size.y += node.getConnectors().getHandles().gapSize;
                }
                size.x = Math.max(childrenWidth, size.x);
                size.y += childrenHeight;
                size.x = size.x + extraPadding(node);
                return;
            }
            node.offsetA.set(32.0F, 16.0F);
        }
    }

    // ===== HorizontalLinearLayout =====
    // Children in a row beside the parent, alternating above and below a line.

    public static class HorizontalLinearLayout extends StackedLayout {
        /**
         * Room above the line: the tallest child placed above, plus 24. measure sets it and
         * arrange reads it to place the line.
         */
        public float topHeight;
        /**
         * Per-child x offsets along the row for AlternatingCompact, with one extra slot after the
         * last child; replaced by computeColumnOffsets.
         */
        public float[] columnOffsets = new float[1];

        public HorizontalLinearLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * In alternating placements, even indexes go above the line and odd ones below it.
         */
        public static boolean isOdd(int index) {
            return (index & 1) != 0;
        }

        /**
         * Puts the node at the start of a line through its center and places the children along
         * that line, alternately above and below unless the side is Top or Bottom. Each child
         * hangs 24 off the line, and the row starts 20 past the node's full bounds.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            updateOrientation();
            int sign;
            if (leftToRight) {
                sign = 1;
            } else {
                sign = -1;
            }
            boolean underline = compact && node.getStyle().getShape() == 11;
            float dx;
            if (!node.isHiddenByParent()) {
                node.getFullBounds(temp);
                if (underline) {
                    temp.bottom += node.getConnectors().getHandles().gapSize;
                }
                dx = temp.centerX() - node.getPosition().x;
            } else {
                dx = 0.0F;
                temp.left = 0.0F;
                temp.top = 0.0F;
                temp.right = node.offsetA.x;
                temp.bottom = node.offsetA.y;
            }
            if (setPosition) {
                if (!node.isHiddenByParent()) {
                    // x and y are the box center. x moves so the full bounds sit at the box's near
                    // edge; y moves so the line lies topHeight (or half the node height, if
                    // larger) below the box top.
                    x -= sign * (node.offsetA.x - temp.width()) / 2.0F + dx;
                    y += Math.max(node.getSize().y / 2.0F, topHeight) - node.offsetA.y / 2.0F;
                }
                node.setPosition(x, y);
            }
            PointF offset = node.offsetB;
            float width = temp.width();
            offset.x = leftToRight ? width / 2.0F - dx : node.offsetA.x - width / 2.0F - dx;
            // offsetB.y matches that placement: the line, which is the node's center, lies
            // topHeight or half the node height below the box top.
            offset.y = Math.max(node.getSize().y / 2.0F, topHeight);

            if (node.isMovable() && !node.isRollUp()) {
                float previousX = node.getPosition().x;
                float dir = sign;
                float startX = previousX + ((temp.width() / 2.0F + 20.0F) * dir + dx);
                float lineY = node.getPosition().y;
                int index = 0;
                float childX = startX;
                for (MindNode child : node.getChildren()) {
                    float lastX = previousX;
                    MindNode.BranchPlacement placement = side;
                    // In compact mode, childX comes from the precomputed offsets instead of the
                    // running sum, so children above and below the line can overlap along x.
                    if (placement == MindNode.BranchPlacement.AlternatingCompact) {
                        childX = columnOffsets[index] * dir + startX;
                    }
                    // downward is set per child before that child is arranged, because
                    // StackedLayout's arrangeSubtree and arrangeChildren read it for the child's
                    // subtree.
                    switch (placement) {
                        case Top:
                            downward = false;
                            break;
                        case Bottom:
                            downward = true;
                            break;
                        default:
                            downward = isOdd(index);
                            break;
                    }
                    boolean below = downward;
                    int verticalFlag = below ? 4 : 8;
                    // Chained assignment: sideFlags changes per child here, and the child and the
                    // layout both get the same value.
                    child.flags = sideFlags = verticalFlag | (leftToRight ? 1 : 2);
                    float dirY = below ? 1 : -1;
                    float childY = 24.0F * dirY + lineY;
                    MindNode.LayoutType type = child.getLayoutType();
                    if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.HorizontalLinear) {
                        PointF size = child.offsetA;
                        float cx = childX + size.x * dir / 2.0F;
                        float cy = childY + dirY * size.y / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, cx, cy, level + 1);
                        placeConnector(child, childX, lineY, child.getSize().x, child.getSize().y);
                    } else {
                        arrangeSubtree(child, childX, childY, lineY, level + 1);
                    }
                    // The path placeConnector set is overwritten: a straight stem from the line to
                    // the child, plus a jump branch along the line back to the previous child (or
                    // the node) less jumpWidth. Only the extraOffset from placeConnector remains.
                    previousX = child.getPosition().x;
                    ConnectorPath path = child.getConnectors().getHandles();
                    path.startAnchor.set(previousX, lineY);
                    path.endAnchor.set(previousX, child.getPosition().y);
                    path.setStyle(ConnectorPath.ConnectorStyle.Straight);
                    path.previousPoint.set(lastX - path.jumpWidth * dir, lineY);
                    path.setHasJump(true);
                    path.endLocked = false;
                    // In compact mode, this running value is replaced at the next child.
                    childX += (child.offsetA.x + 20.0F) * dir;
                    index++;
                }
            }
        }

        /**
         * topHeight and bottomHeight collect the tallest child above and below the line, each plus
         * a 24 gap when nonempty. The box height is the sum of each side's value or half the node
         * height, whichever is larger. Example: a node 30 high with alternating children 40, 50
         * and 20 high gives 64 above, 74 below and a height of 138.
         */
        @Override
        public void measure(MindNode node, int level) {
            depth = level;
            float bottomHeight = 0.0F;
            topHeight = 0.0F;
            if (node.isMovable()) {
                float childrenWidth;
                if (!node.isRollUp() && node.getChildCount() > 0) {
                    int index = 0;
                    float maxBelow = 0.0F;
                    float totalWidth = 0.0F;
                    for (MindNode child : node.getChildren()) {
                        MindNode.LayoutType type = child.getLayoutType();
                        if (type != MindNode.LayoutType.ParentDefined && type != MindNode.LayoutType.HorizontalLinear) {
                            MapLayoutEngine.layoutFor(engine, child).measure(child, level + 1);
                        } else {
                            measureSubtree(child, level + 1);
                        }
                        totalWidth += child.offsetA.x;
                        switch (side) {
                            case Top:
                                topHeight = Math.max(topHeight, child.offsetA.y);
                                break;
                            case Bottom:
                                maxBelow = Math.max(maxBelow, child.offsetA.y);
                                break;
                            default:
                                if (isOdd(index)) {
                                    maxBelow = Math.max(maxBelow, child.offsetA.y);
                                    break;
                                }
                                topHeight = Math.max(topHeight, child.offsetA.y);
                                break;
                        }
                        index++;
                    }
                    if (topHeight > 0.0F) {
                        topHeight = topHeight + 24.0F;
                    }
                    bottomHeight = maxBelow > 0.0F ? maxBelow + 24.0F : maxBelow;
                    if (side == MindNode.BranchPlacement.AlternatingCompact) {
                        computeColumnOffsets();
                        int last = node.getChildCount() - 1;
                        float lastOffset = columnOffsets[last];
                        // The row ends with the last child's box after its offset, plus 20.
                        childrenWidth = node.getChildren().get(last).offsetA.x + (lastOffset + 20.0F);
                    } else {
                        // Without compact offsets, every child adds 20 plus its width. Example:
                        // widths 60 and 80 give 180.
                        childrenWidth = node.getChildCount() * 20.0F + totalWidth;
                    }
                } else {
                    childrenWidth = 0.0F;
                }
                node.getFullBounds(temp);
                PointF size = node.offsetA;
                size.set(temp.width(), temp.height());
                size.y = node.getSize().y;
                if (compact && node.getStyle().getShape() == 11) {
                    size.y += node.getConnectors().getHandles().gapSize;
                }
                size.y = Math.max(node.getSize().y / 2.0F, topHeight)
                        + Math.max(node.getSize().y / 2.0F, bottomHeight);
                size.x += childrenWidth;
                size.x = size.x + extraPadding(node);
                return;
            }
            node.offsetA.set(32.0F, 16.0F);
        }

        /** Horizontal offsets of the children when above and below children may overlap. */
        public final void computeColumnOffsets() {
            // Offsets are measured from the row start; a topic without children leaves the array
            // unchanged.
            int count = topic.getChildCount();
            if (count == 0) {
                return;
            }
            columnOffsets = new float[count + 1];
            columnOffsets[0] = 0.0F;
            if (count > 1) {
                MindNode first = topic.getChildren().get(0);
                MindNode second = topic.getChildren().get(1);
                // Example: a first child 100 wide and a second child 60 wide give max(0, 20 + 40)
                // = 60.
                float minOffset = Math.max(0.0F, (first.getSize().x - second.getSize().x) / 2.0F + 40.0F);
                float fullOffset = first.offsetA.x + 40.0F;
                // With a factor of 0.0 on the blend term, the second offset equals minOffset.
                columnOffsets[1] = columnOffsets[0] + (minOffset + (fullOffset - minOffset) * 0.0F);
                for (int index = 2; index < count; index++) {
                    MindNode previous = topic.getChildren().get(index - 1);
                    MindNode beforePrevious = topic.getChildren().get(index - 2);
                    float afterPrevious = columnOffsets[index - 1] + (previous.getSize().x / 2.0F + 40.0F);
                    // Each later child clears the previous child, on the other side, by half that
                    // child's width plus 40, and clears the child two back, on its own side, by
                    // that child's whole subtree plus 40. Example: previous offset 60 and width
                    // 60, two-back offset 0 and subtree 100 give max(130, 140) = 140.
                    columnOffsets[index] = Math.max(afterPrevious,
                            columnOffsets[index - 2] + (beforePrevious.offsetA.x + 40.0F));
                    float current = columnOffsets[index];
                    columnOffsets[index] = current
                            + (columnOffsets[index - 1] + (previous.offsetA.x + 40.0F) - current) * 0.0F;
                }
            }
            // The extra slot lies 20 past the last child's offset.
            columnOffsets[count] = columnOffsets[count - 1] + 20.0F;
        }
    }

    // ===== RadialLayout =====
    // Descendants on concentric rings around the topic.

    public static class RadialLayout extends NodeLayout {
        /**
         * Scratch list of the nodes at one depth, refilled by collectAtDepth in spreadRings.
         */
        public final ArrayList<MindNode> levelNodes = new ArrayList<>();
        /**
         * The topic's position during arrange; every ring is centered on it.
         */
        public final PointF center = new PointF();
        /**
         * Radius per depth, with index 0 being the topic at radius 0. measureRings first stores
         * the gap to each ring, which arrange turns into running totals; placeCompact stores radii
         * directly.
         */
        public final ArrayList<Float> ringRadii = new ArrayList<>();

        public RadialLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Same depth-first collection as in MatrixLayout: tree order, with no descent below
         * rolled-up or hidden nodes.
         */
        private void collectAtDepth(MindNode node, int targetDepth, int currentDepth) {
            if (targetDepth == currentDepth) {
                levelNodes.add(node);
                return;
            }
            if (targetDepth > currentDepth && !node.isRollUp() && !node.isHiddenByParent()) {
                for (MindNode child : node.getChildren()) {
                    collectAtDepth(child, targetDepth, currentDepth + 1);
                }
            }
        }

        /**
         * The x, y and setPosition arguments are not read: the node stays where it is, and its
         * descendants are placed on circles around it. Afterwards, offsetA of every visited node
         * holds its angular weight and extent rather than a size.
         */
        @Override
        public void arrange(MindNode node, boolean setPosition, float x, float y, int level) {
            node.flags = 0;
            if (!node.isRollUp() && !node.isHiddenByParent()) {
                measureWeights(node, 0);
                // EqualAngles gives each child a weight of 1, so the children split the angle
                // evenly; their own subtrees keep their measured weights.
                if (node.getBranchPlacement() == MindNode.BranchPlacement.EqualAngles) {
                    for (MindNode child : node.getChildren()) {
                        child.offsetA.x = 1.0F;
                    }
                }
                center.set(node.getPosition());
                boolean compactRings = node.getBranchDirection() == MindNode.BranchDirection.Compact;
                ringRadii.clear();
                ringRadii.add(0.0F);
                if (!compactRings) {
                    // measureRings fills ringRadii from index 1 onward with the gap needed at each
                    // depth.
                    measureRings(node, 1);
                    // ring radii become cumulative
                    for (int index = 1; index < ringRadii.size(); index++) {
                        ringRadii.set(index, ringRadii.get(index) + ringRadii.get(index - 1));
                    }
                }
                float startAngle;
                float endAngle;
                // A root with several children uses a full turn from -1.5707964 to 4.712389,
                // starting straight above it because screen y grows downward. Otherwise the range
                // is a half turn centered on the angle PointMath.angleBetween gives for parent and
                // node, or on angle 0 for a root.
                if (node.getParent() == null && node.getChildCount() > 1) {
                    startAngle = -1.5707964F;
                    endAngle = 4.712389F;
                } else {
                    double angle = node.getParent() != null
                            ? PointMath.angleBetween(node.getParent().getPosition(), node.getPosition()) : 0.0;
                    startAngle = (float) (angle - 1.5707963267948966);
                    endAngle = (float) (angle + 1.5707963267948966);
                }
                if (compactRings) {
                    placeCompact(node, 1, startAngle, endAngle);
                } else {
                    placeOnRings(node, 0, startAngle, endAngle);
                    spreadRings(node, startAngle, endAngle);
                }
                // Connectors are routed with the default router once the positions are final.
                ConnectorLayout.layoutConnectorsDefault(node, false);
            }
        }

        @Override
        public void measure(MindNode node, int level) {
            // The parent layout sees only the node's own size; the rings around it are not
            // counted.
            node.offsetA.set(node.getSize());
        }

        /**
         * Stores at index depth the gap from this node's ring to its children's ring: half the
         * node's extent plus half its tallest child's extent plus 24, or 12 for a hidden node,
         * keeping the largest value per depth. Example: extent 100 with children of extent 40 and
         * 60 needs 104. A leaf still records an entry one level below itself.
         */
        public final void measureRings(MindNode node, int depth) {
            float radius;
            if (!node.isHiddenByParent()) {
                float maxChildHeight = 0.0F;
                if (!node.isRollUp()) {
                    for (MindNode child : node.getChildren()) {
                        maxChildHeight = Math.max(maxChildHeight, child.offsetA.y);
                    }
                }
                radius = (maxChildHeight + node.offsetA.y) / 2.0F + 24.0F;
            } else {
                radius = 12.0F;
            }
            if (ringRadii.size() <= depth) {
                ringRadii.add(radius);
            } else {
                ringRadii.set(depth, Math.max(ringRadii.get(depth), radius));
            }
            if (!node.isRollUp() && !node.isHiddenByParent()) {
                for (MindNode child : node.getChildren()) {
                    measureRings(child, depth + 1);
                }
            }
        }

        /** Widens the rings whose neighbouring nodes overlap, then places again. */
        public final void spreadRings(MindNode node, float startAngle, float endAngle) {
            // The ring count is fixed before the loop, so only rings measured up front are
            // checked.
            int ringCount = ringRadii.size();
            for (int ring = 1; ring < ringCount; ring++) {
                levelNodes.clear();
                collectAtDepth(node, ring, 0);
                if (levelNodes.size() > 1) {
                    float scale = 0.0F;
                    for (int index = 1; index < levelNodes.size(); index++) {
                        MindNode current = levelNodes.get(index);
                        MindNode previous = levelNodes.get(index - 1);
                        float distance = PointMath.distance(current.getPosition(), previous.getPosition());
                        // Neighbours need their mean extent plus 12 between their centers; scale
                        // keeps the largest shortfall ratio found on the ring.
                        float needed = (current.offsetA.y + previous.offsetA.y) / 2.0F + 12.0F;
                        if (needed > distance) {
                            scale = Math.max(scale, needed / distance);
                        }
                    }
                    // Ring 1 also checks the last node against the first, the pair that meets
                    // across the closing gap of a full turn.
                    if (ring == 1) {
                        MindNode first = levelNodes.get(0);
                        MindNode last = levelNodes.get(levelNodes.size() - 1);
                        float distance = PointMath.distance(first.getPosition(), last.getPosition());
                        float needed = (first.offsetA.y + last.offsetA.y) / 2.0F + 12.0F;
                        if (needed > distance) {
                            scale = Math.max(scale, needed / distance);
                        }
                    }
                    // A shortfall of 5% or less changes nothing. Otherwise the ring grows by its
                    // radius times (scale - 1), and every outer ring moves out by the same amount.
                    // Example: radius 100 with two nodes 50 apart and extents 60 and 60 needs 72,
                    // so scale is 1.44, this ring becomes 144 and the outer rings gain 44.
                    if (scale > 1.05F) {
                        float growth = ringRadii.get(ring) * (scale - 1.0F);
                        for (int index = ring; index < ringRadii.size(); index++) {
                            ringRadii.set(index, ringRadii.get(index) + growth);
                        }
                        // Placing again after each grown ring lets the next ring's check see the
                        // updated positions.
                        placeOnRings(node, 0, startAngle, endAngle);
                    }
                }
            }
        }

        /**
         * Puts a node at the middle angle of its sector on its depth's ring (the topic at depth 0
         * is not moved), then splits the sector among its children in proportion to their weights.
         * When the node has siblings, a margin of 5% of the sector, at most 0.06981317 radians, is
         * left at each end. Example: a sector of 1.0 leaves a margin of 0.05 at each end.
         */
        public final void placeOnRings(MindNode node, int depth, float startAngle, float endAngle) {
            if (depth > 0) {
                float radius = ringRadii.get(depth);
                double angle = (startAngle + endAngle) / 2.0F;
                double centerX = center.x;
                double distance = radius;
                node.setPosition((float) (centerX + Math.cos(angle) * distance),
                        (float) (center.y + distance * Math.sin(angle)));
            }
            if (node.getChildCount() != 0 && !node.isRollUp() && !node.isHiddenByParent()) {
                float margin = 0.0F;
                float totalWeight = 0.0F;
                for (MindNode child : node.getChildren()) {
                    totalWeight += child.offsetA.x;
                }
                // A weight sum below 1 is raised to 1; if all weights are 0, every child gets an
                // empty sector at the start.
                float weightSum = Math.max(totalWeight, 1.0F);
                if (depth > 0 && node.getParent().getChildCount() > 1) {
                    margin = Math.min((endAngle - startAngle) * 0.05F, 0.06981317F);
                }
                float from = startAngle + margin;
                float to = endAngle - margin;
                float angleStart = from;
                for (MindNode child : node.getChildren()) {
                    float angleEnd = child.offsetA.x / weightSum * (to - from) + angleStart;
                    placeOnRings(child, depth + 1, angleStart, angleEnd);
                    angleStart = angleEnd;
                }
            }
        }

        /**
         * Compact mode places each parent's children on one circle around the topic center. The
         * radius is at least half their extents plus 24 beyond the previous depth's ring, and
         * large enough that their extents plus 12 each fit the sweep. The children are placed once
         * and checked for overlap; the radius is scaled by any shortfall above 5%, recorded for
         * the depth, and the children are placed again and recursed into. Example: a sweep of 3.14
         * and three children 30 high need 126 / 3.14 ≈ 40, so a minimum of 89 wins.
         */
        public final void placeCompact(MindNode node, int depth, float startAngle, float endAngle) {
            if (node.getChildCount() != 0 && !node.isRollUp() && !node.isHiddenByParent()) {
                float totalWeight = 0.0F;
                float maxHeight = 0.0F;
                float arcLength = 0.0F;
                for (MindNode child : node.getChildren()) {
                    float height = child.offsetA.y;
                    arcLength += 12.0F + height;
                    maxHeight = Math.max(maxHeight, height);
                    totalWeight += child.offsetA.x;
                }
                float weightSum = Math.max(totalWeight, 1.0F);
                float minRadius = (node.offsetA.y + maxHeight) / 2.0F + 24.0F + ringRadii.get(depth - 1);
                float sweep = endAngle - startAngle;
                float radius = Math.max(minRadius, arcLength / Math.abs(sweep));
                float margin;
                if (depth > 1 && node.getParent().getChildCount() > 1) {
                    margin = Math.min(sweep * 0.05F, 0.06981317F);
                } else {
                    margin = 0.0F;
                }
                float from = startAngle + margin;
                float to = endAngle - margin;
                float angleStart = from;
                for (MindNode child : node.getChildren()) {
                    float angleEnd = child.offsetA.x / weightSum * (to - from) + angleStart;
                    double angle = (angleStart + angleEnd) / 2.0F;
                    float centerX = center.x;
                    double distance = radius;
                    child.setPosition((float) (centerX + Math.cos(angle) * distance),
                            (float) (center.y + distance * Math.sin(angle)));
                    angleStart = angleEnd;
                }
                float scale = 0.0F;
                for (int index = 1; index < node.getChildren().size(); index++) {
                    MindNode current = node.getChildren().get(index);
                    MindNode previous = node.getChildren().get(index - 1);
                    float distance = PointMath.distance(current.getPosition(), previous.getPosition());
                    float needed = (current.offsetA.y + previous.offsetA.y) / 2.0F + 12.0F;
                    if (needed > distance) {
                        scale = Math.max(scale, needed / distance);
                    }
                }
                // At depth 1 with more than two children, the first and last children are also
                // compared, as on ring 1 in spreadRings.
                if (depth == 1 && node.getChildCount() > 2) {
                    MindNode first = node.getChildren().get(0);
                    MindNode last = node.getChildren().get(node.getChildren().size() - 1);
                    float distance = PointMath.distance(first.getPosition(), last.getPosition());
                    float needed = (first.offsetA.y + last.offsetA.y) / 2.0F + 12.0F;
                    if (needed > distance) {
                        scale = Math.max(scale, needed / distance);
                    }
                }
                if (scale > 1.05F) {
                    radius *= scale;
                }
                // The depth's radius keeps the largest value found among all parents at that
                // depth, and the next depth's minimum builds on it.
                if (ringRadii.size() <= depth) {
                    ringRadii.add(radius);
                } else {
                    ringRadii.set(depth, Math.max(ringRadii.get(depth), radius));
                }
                angleStart = from;
                for (MindNode child : node.getChildren()) {
                    float angleEnd = child.offsetA.x / weightSum * (to - from) + angleStart;
                    double angle = (angleStart + angleEnd) / 2.0F;
                    double centerX = center.x;
                    double distance = radius;
                    child.setPosition((float) (centerX + Math.cos(angle) * distance),
                            (float) (center.y + Math.sin(angle) * distance));
                    // Each child passes its own sector down, so its children stay within that
                    // sector.
                    placeCompact(child, depth + 1, angleStart, angleEnd);
                    angleStart = angleEnd;
                }
            }
        }

        /** Stores the angular weight in offsetA.x and the node extent in offsetA.y. */
        public final void measureWeights(MindNode node, int depth) {
            // The extent is the size's diagonal length, or the larger side for shapes 3, 4 and 6;
            // the weight is the larger of the extent and the sum of the children's weights.
            // Example: size (60, 80) gives extent 100, or 80 for those shapes, and children
            // weighing 70 and 50 raise the weight to 120. A hidden node counts 24 for both.
            float extent;
            float weight;
            if (!node.isHiddenByParent()) {
                float childWeights = 0.0F;
                if (!node.isRollUp()) {
                    for (MindNode child : node.getChildren()) {
                        measureWeights(child, depth + 1);
                        childWeights += child.offsetA.x;
                    }
                }
                int shape = node.getStyle().getShape();
                if (shape != 3 && shape != 4 && shape != 6) {
                    extent = node.getSize().length();
                } else {
                    extent = Math.max(node.getSize().x, node.getSize().y);
                }
                weight = Math.max(extent, childWeights);
            } else {
                extent = 24.0F;
                weight = 24.0F;
            }
            node.offsetA.set(weight, extent);
        }
    }

    // ===== StackedLayout =====
    // Shared code of the layouts that stack children along a straight line.

    public abstract static class StackedLayout extends NodeLayout {
        /**
         * Level recorded by measure; ListLayout records it only for its topic.
         */
        public int depth;
        /**
         * Resolved by updateOrientation; the horizontal direction the children are indented
         * toward.
         */
        public boolean leftToRight;
        /**
         * Resolved by updateOrientation and changed per child by HorizontalLinearLayout; the
         * direction the children stack in.
         */
        public boolean downward;

        public StackedLayout(MapLayoutEngine engine, MindNode topic) {
            super(engine, topic);
        }

        /**
         * Routes a straight connector with a jump: previousPoint on the spine at (x - 20, y),
         * start on the same x at the end's height, and end at the node. Example: x 130, y 50, node
         * center (170, 100) and leftToRight give previousPoint (110, 50), start (110, 100) and end
         * (170, 100).
         */
        public void placeConnector(MindNode node, float x, float y, float width, float height) {
            int sign = leftToRight ? 1 : -1;
            boolean underline = compact && node.getStyle().getShape() == 11;
            ConnectorPath path = node.getConnectors().getHandles();
            path.setHasJump(true);
            path.endLocked = false;
            PointF start = path.startAnchor;
            float dir = sign;
            start.set(x - 20.0F * dir, y);
            path.previousPoint.set(start);
            node.getConnectors().setDragging(false);
            path.direction = leftToRight ? ConnectorPath.ConnectorDirection.LeftToRight
                    : ConnectorPath.ConnectorDirection.RightToLeft;
            PointF end = path.endAnchor;
            end.set(node.getPosition());
            // An underlined node is reached at the near end of its underline, and its reserved
            // point is set to the far end and locked. A hidden node is reached halfway between its
            // center and the underline.
            if (underline) {
                end.y += (height + node.getConnectors().getHandles().gapSize) / 2.0F;
                if (node.isHiddenByParent()) {
                    end.y = (end.y + node.getPosition().y) / 2.0F;
                }
                float endX = end.x -= width / 2.0F * dir;
                path.endLocked = true;
                path.reservedPoint.set(endX + dir * width, end.y);
            }
            // start.y follows end after previousPoint was copied, so the path runs along the spine
            // and then across to the node.
            start.y = end.y;
            path.setStyle(ConnectorPath.ConnectorStyle.Straight);
            // extraOffset keeps a copy of the end point.
            node.extraOffset.set(end);
        }

        /**
         * Only an outline adds room: 6, otherwise 0.
         */
        public float extraPadding(MindNode node) {
            if (node.hasOutline()) {
                return 6.0F;
            }
            return 0.0F;
        }

        /**
         * Stacks children from y in the stacking direction with 6 between them, their column 30
         * past x. connectY is the spine height for each child's connector; after each child it
         * moves to the y of getEndPoint() on that child's connector, so the next spine segment
         * starts there.
         */
        public void arrangeChildren(MindNode node, float x, float y, float lineY, int level) {
            if (node.getChildCount() > 0 && node.isMovable() && !node.isRollUp()) {
                int sign = leftToRight ? 1 : -1;
                int vertical;
                if (downward) {
                    vertical = 1;
                } else {
                    vertical = -1;
                }
                float dir = sign;
                float childX = x + 30.0F * dir;
                // An underlined compact node that is not the topic and stacks upward starts the
                // spine a full node height above lineY.
                float connectY = node != topic && compact && node.getStyle().getShape() == 11 && !downward
                        ? lineY - node.getSize().y : lineY;
                for (MindNode child : node.getChildren()) {
                    child.flags = sideFlags;
                    child.setLineWidth(leftToRight ? 2 : 3);
                    MindNode.LayoutType type = child.getLayoutType();
                    if (type != MindNode.LayoutType.ParentDefined && type != layoutType) {
                        PointF size = child.offsetA;
                        float cx = childX + size.x * dir / 2.0F;
                        // A child with its own layout gets its box center, half its size past the
                        // column edge and past the current row edge.
                        float cy = y + vertical * size.y / 2.0F;
                        MapLayoutEngine.layoutFor(engine, child).arrange(child, true, cx, cy, level + 1);
                        placeConnector(child, childX, connectY, child.getSize().x, child.getSize().y);
                    } else {
                        arrangeSubtree(child, childX, y, connectY, level + 1);
                    }
                    y += vertical * (child.offsetA.y + 6.0F);
                    connectY = child.getConnectors().getHandles().getEndPoint().y;
                }
            }
        }

        /**
         * Places a node so its full bounds start at column edge x and row edge y, routes its
         * connector from the spine at lineY and sets offsetB. It then stacks its children 6 past
         * its full bounds, with their spine starting at its connector's end height. Example: x
         * 130, y 50, full bounds 80 by 30, downward, dx and dy 0 give position (170, 65) and
         * children from y 86.
         */
        public void arrangeSubtree(MindNode node, float x, float y, float lineY, int level) {
            boolean right = leftToRight;
            int vertical = downward ? 1 : -1;
            int sign = right ? 1 : -1;
            if (node != topic) {
                node.setLineWidth(right ? 2 : 3);
            }
            boolean underline = compact && node.getStyle().getShape() == 11;
            float dy;
            float width;
            float height;
            float dx;
            if (!node.isHiddenByParent()) {
                width = node.getSize().x;
                height = node.getSize().y;
                node.getFullBounds(temp);
                if (underline) {
                    temp.bottom += node.getConnectors().getHandles().gapSize;
                }
                dx = temp.centerX() - node.getPosition().x;
                dy = temp.centerY() - node.getPosition().y;
            } else {
                PointF size = node.offsetA;
                width = size.x;
                height = size.y;
                temp.left = node.getPosition().x;
                temp.top = node.getPosition().y;
                temp.right = temp.left + width;
                temp.bottom = temp.top + height;
                dy = 0.0F;
                dx = 0.0F;
            }
            float centerX = sign * temp.width() / 2.0F + x - dx;
            float dirY = vertical;
            node.setPosition(centerX, temp.height() * dirY / 2.0F + y - dy);
            placeConnector(node, x, lineY, width, height);
            setOffsets(node, temp, dx, dy);
            if (node.isMovable() && !node.isRollUp()) {
                float childLineY = node.getConnectors().getHandles().endAnchor.y;
                arrangeChildren(node, x, y + dirY * (temp.height() + 6.0F), childLineY, level);
            }
        }

        /**
         * Children add their heights plus 6 each (3 more under the topic), and their width is a 30
         * indent plus the widest child. Example: a non-topic node 100 by 30 with children 80 by 20
         * and 120 by 40 gives children 72 high and 150 wide, so offsetA is (150, 102) without an
         * outline.
         */
        public void measureSubtree(MindNode node, int level) {
            if (node.isMovable()) {
                float childrenWidth = 0.0F;
                float childrenHeight;
                if (!node.isRollUp() && node.getChildCount() > 0) {
                    float maxWidth = 0.0F;
                    float totalHeight = 0.0F;
                    for (MindNode child : node.getChildren()) {
                        MindNode.LayoutType type = child.getLayoutType();
                        if (type != MindNode.LayoutType.ParentDefined && type != layoutType) {
                            MapLayoutEngine.layoutFor(engine, child).measure(child, level + 1);
                        } else {
                            measureSubtree(child, level + 1);
                        }
                        maxWidth = Math.max(maxWidth, child.offsetA.x);
                        totalHeight += child.offsetA.y;
                    }
                    float stacked = totalHeight + node.getChildCount() * 6.0F;
                    childrenHeight = node == topic ? stacked + 3.0F : stacked;
                    childrenWidth = 30.0F + maxWidth;
                } else {
                    childrenHeight = 0.0F;
                }
                node.getFullBounds(temp);
                PointF size = node.offsetA;
                // A List topic whose inherited layout is FreeForm counts only its own width, not
                // its full bounds.
                if (layoutType == MindNode.LayoutType.List && node == topic
                        && node.getInheritedLayout() == MindNode.LayoutType.FreeForm) {
                    size.x = node.getSize().x;
                } else {
                    size.x = temp.width();
                }
                size.x = Math.max(size.x, childrenWidth);
                size.y = temp.height() + childrenHeight;
                if (compact && node.getStyle().getShape() == 11) {
                    size.y += node.getConnectors().getHandles().gapSize;
                }
                size.y += extraPadding(node);
                return;
            }
            node.offsetA.set(32.0F, 16.0F);
        }

        /**
         * Resolves both axes when they are Automatic: parent-set flag bits first, then position
         * relative to the parent, then left-to-right and Bottom for a root. Both results stay in
         * the fields, and sideFlags always carries one horizontal and one vertical bit. Example:
         * flags 10 give RightToLeft, Top and sideFlags 10.
         */
        public void updateOrientation() {
            int flags = topic.flags;
            if (direction == MindNode.BranchDirection.Automatic) {
                if ((flags & 3) != 0) {
                    direction = (flags & 1) != 0
                            ? MindNode.BranchDirection.LeftToRight : MindNode.BranchDirection.RightToLeft;
                } else if (topic.getParent() != null) {
                    direction = topic.getPosition().x >= topic.getParent().getPosition().x
                            ? MindNode.BranchDirection.LeftToRight : MindNode.BranchDirection.RightToLeft;
                } else {
                    direction = MindNode.BranchDirection.LeftToRight;
                }
            }
            if (side == MindNode.BranchPlacement.Automatic) {
                if ((flags & 0xc) != 0) {
                    side = (flags & 4) != 0 ? MindNode.BranchPlacement.Bottom : MindNode.BranchPlacement.Top;
                } else if (topic.getParent() != null) {
                    side = topic.getPosition().y >= topic.getParent().getPosition().y
                            ? MindNode.BranchPlacement.Bottom : MindNode.BranchPlacement.Top;
                } else {
                    side = MindNode.BranchPlacement.Bottom;
                }
            }
            leftToRight = direction != MindNode.BranchDirection.RightToLeft;
            downward = side != MindNode.BranchPlacement.Top;
            sideFlags = (leftToRight ? 1 : 2) | (downward ? 4 : 8);
            topic.flags = sideFlags;
        }

        /**
         * offsetB runs from the position to the box's left and top edges, measured from the near
         * side of the bounds and corrected by the full-bounds offset. Example: bounds 80 wide,
         * offsetA.x 200 and dx 5 give 35 when leftToRight and 155 otherwise.
         */
        public void setOffsets(MindNode node, RectF bounds, float dx, float dy) {
            PointF offset = node.offsetB;
            offset.x = (leftToRight ? bounds.width() / 2.0F : node.offsetA.x - bounds.width() / 2.0F) - dx;
            offset.y = (downward ? bounds.height() / 2.0F : node.offsetA.y - bounds.height() / 2.0F) - dy;
        }
    }
}
