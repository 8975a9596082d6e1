package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import unnamed.ContentItem;
import unnamed.PointMath;

/**
 * Places nodes in a map so that they keep clear of the other nodes.
 * <p>
 * A node is first tried at a set of fixed directions around its parent; if none of them is free,
 * a radial search with a growing distance is used.
 * </p>
 *
 * @see OutlineHelper
 */
public final class NodeLayout {

    /**
     * Shared by every instance and every call. rayDistance overwrites scratchA and scratchC, and
     * edgeDistance overwrites scratchA and scratchB, so their values last only until the next such
     * call.
     */
    public static final PointF scratchA = new PointF();
    public static final PointF scratchB = new PointF();
    public static final PointF scratchC = new PointF();

    // --- Instance state -------------------------------------------------

    public final MindMapEditor map;

    /** Nodes the layout has to keep clear of. */
    public final ArrayList<MindNode> placedNodes;

    /** Fixed placement angles (10 discrete directions). */
    public final AngleList defaultAngles;

    /** Angle sweep used for first-level nodes and for placement next to the focus node. */
    public final AngleList sideAngles;

    /** Angle sweep used for deeper nodes, around the direction from the grandparent. */
    public final AngleList diagonalAngles;

    /** Minimum gap between nodes; widened for {@link #layoutNodeWithSpacing}. */
    public float spacing = 30.0f;

    /**
     * Gives every node layout bounds. Each static entry point pairs this with clearLayoutState(),
     * which sets the bounds back to null.
     */
    public NodeLayout(MindMapEditor forMap) {
        map = forMap;
        placedNodes = new ArrayList<>();

        forMap.updateLayout();
        for (MindNode n : forMap.getAllNodes()) {
            // Gives the node fresh layout bounds.
            new MindNode.NodeBounds(n);
        }

        defaultAngles = new AngleList();
        defaultAngles.addDefaultAngles();

        sideAngles = new AngleList();
        sideAngles.addSweep(0.5235988f, 3.1415927f);  // 30°, 60°, … 180°
        // The 5° sweep skips angles within 1° of those already added, so the coarse 30° directions
        // stay first in the order.
        sideAngles.addSweep(0.08726646f, 3.1415927f); // 5°, 10°, … 180°

        diagonalAngles = new AngleList();
        // Limited to ±45°. The order is 0 and ±30°, then the remaining 5° steps.
        diagonalAngles.addSweep(0.5235988f, 0.7853982f);
        diagonalAngles.addSweep(0.08726646f, 0.7853982f);
    }

    // --- Public API -----------------------------------------------------

    /**
     * Places a node next to the map's focus node, using a wider spacing.
     */
    public static void layoutNodeWithSpacing(MindNode child) {
        NodeLayout l = new NodeLayout(child.getOwner());
        // Raises the first-ring distance in tryPlaceAtAngles from 70 to 112, since min(1.6, 80/30)
        // * 70 = 112.
        l.spacing = 80.0f;
        l.placedNodes.addAll(child.getOwner().getAllNodes());
        l.placeFirstChild(child);
        l.clearLayoutState();
    }

    /**
     * Places a newly created node: relative to its parent if it has one, otherwise on the
     * outline around the map or at the map's position for new nodes.
     */
    public static void layoutNode(MindNode newNode) {
        if (newNode.getParent() != null) {
            layoutChildren(newNode);
        } else {
            // Several roots: place the node on the outline around the map.
            MindMapEditor m = newNode.getOwner();
            // A single root, or the focus node itself, goes to getCenterForNew instead of the
            // hull.
            if (m.getRootNodes().size() > 1 && newNode != m.getFocusNode()) {
                PointF target = new NodeLayout.OutlineHelper(newNode.getOwner())
                    .nearestPointOnHull();
                newNode.setPosition(target.x, target.y);
            } else {
                PointF center = m.getCenterForNew();
                newNode.setPosition(center.x, center.y);
            }
        }
    }

    /** Places {@code node} relative to its parent, keeping clear of all other nodes. */
    public static void layoutChildren(MindNode node) {
        NodeLayout l = new NodeLayout(node.getOwner());
        l.placedNodes.addAll(node.getOwner().getAllNodes());
        l.placeAgainstSibling(node);
        l.clearLayoutState();
    }

    /** Fans {@code node} out from its parent using the fixed angle list. */
    public static void layoutSiblings(MindNode node) {
        NodeLayout l = new NodeLayout(node.getOwner());
        l.placedNodes.addAll(node.getOwner().getAllNodes());
        l.placeByAngle(node);
        l.clearLayoutState();
    }

    /** Moves {@code newNode} away from its parent until it no longer overlaps surrounding nodes. */
    public static void layoutLinked(MindNode newNode) {
        NodeLayout l = new NodeLayout(newNode.getOwner());
        l.layoutAttached(newNode);
        l.clearLayoutState();
    }

    /**
     * Computes where the line from the node's centre towards {@code target} crosses
     * the ellipse that fits the node's extent.
     *
     * @param node      target node (may have zero-size bounds)
     * @param target    source point to measure from
     * @param outResult result point on the node's boundary
     */
    public static void computeBoundaryPoint(MindNode.NodeBounds node, PointF target, PointF outResult) {
        final double halfWidth = node.extent.x / 2;
        final double halfHeight = node.extent.y / 2;

        // A zero-size node has no ellipse, so the target point itself is returned.
        if ((halfWidth == 0) || (halfHeight == 0)) {
            outResult.set(target);
            return;
        }

        double dx = target.x - node.center.x;
        double dy = target.y - node.center.y;
        double x, y;
        if ((dx == 0) && (dy == 0)) {
            outResult.set(target);
            return;
        } else if (Math.abs(dy) > Math.abs(dx)) {
            double a = dx / (halfWidth * dy);
            double r = 1 / (1 / (halfHeight * halfHeight) + a * a);
            y = Math.sqrt(r);
            x = Math.abs(dx / dy) * y;
            if (dx < 0) {
                x = -x;
            }
            if (dy < 0) {
                y = -y;
            }
        } else {
            double a = dy / (halfHeight * dx);
            double r = 1 / (1 / (halfWidth * halfWidth) + a * a);
            x = Math.sqrt(r);
            y = Math.abs(dy / dx) * x;
            if (dx < 0) {
                x = -x;
            }
            if (dy < 0) {
                y = -y;
            }
        }
        outResult.x = (float) (node.center.x + x);
        outResult.y = (float) (node.center.y + y);
    }

    /**
     * Returns the distance from the node's centre to its boundary along {@code angle} radians.
     *
     * @param node  node to project from
     * @param angle direction in radians
     */
    public static float rayDistance(MindNode.NodeBounds node, float angle) {
        PointF center = node.center;
        // The probe point only sets the direction. For a zero-size node the result is this 1000,
        // because the probe is returned unchanged.
        final float distance = 1000.0f;
        scratchC.x = center.x + (float) (Math.cos(angle) * distance);
        scratchC.y = center.y + (float) (Math.sin(angle) * distance);

        computeBoundaryPoint(node, scratchC, scratchA);
        return PointMath.distance(center, scratchA);
    }

    /**
     * Returns the shortest distance between the boundaries of two nodes.
     * Returns 0 if the nodes' bounding rectangles overlap.
     */
    public static float edgeDistance(MindNode.NodeBounds a, MindNode.NodeBounds b) {
        // Overlapping rectangles count as touching even when the ellipses inside them do not.
        if (RectF.intersects(a.rect, b.rect)) {
            return 0.0f;
        }
        computeBoundaryPoint(a, b.center, scratchA);
        computeBoundaryPoint(b, a.center, scratchB);
        return PointMath.distance(scratchA, scratchB);
    }

    /**
     * Returns {@code true} when the two rects are at least {@code threshold} apart
     * in both axes — used to skip collision checks cheaply.
     */
    public static boolean isFarApart(RectF a, RectF b, float threshold) {
        // Only rectangles separated on both axes are skipped. Rectangles apart on a single axis
        // still get the exact edgeDistance test.
        return (((a.left - b.right) >= threshold) || ((b.left - a.right) >= threshold)) &&
            (((a.top - b.bottom) >= threshold) || ((b.top - a.bottom) >= threshold));
    }

    /**
     * Lays out the subtree of {@code rootNode}, optionally leaving the root itself in place.
     */
    public static void layoutTree(MindNode rootNode, boolean skipRoot) {
        NodeLayout l = new NodeLayout(rootNode.getOwner());
        l.layoutSubtreeOf(rootNode, skipRoot);
        l.clearLayoutState();
    }

    /**
     * Moves the subtree of {@code rootNode} to a free position, keeping the children's offsets to the root.
     */
    public static void moveTree(MindNode rootNode) {
        NodeLayout l = new NodeLayout(rootNode.getOwner());
        l.relocateSubtree(rootNode);
        l.clearLayoutState();
    }

    // --- Helpers ---------------------------------------------------------

    public final void clearLayoutState() {
        for (MindNode n : map.getAllNodes()) {
            n.bounds = null;
        }
    }

    /**
     * Moves a child node away from nearby nodes if it overlaps any of them.
     * First tries {@link #slideFree}; falls back to {@link #placeAgainstSibling}.
     */
    public final void layoutAttached(MindNode newNode) {
        if ((newNode != null) && (newNode.getParent() != null)) {
            map.updateLayout();
            for (MindNode n : map.getAllNodes()) {
                if (n != newNode) {
                    placedNodes.add(n);
                }
            }

            if (overlapsAny(newNode)) {
                map.beginBatch();
                try {
                    if (!slideFree(newNode)) {
                        placeAgainstSibling(newNode);
                    }
                } finally {
                    map.endBatch();
                }
            }
        }
    }

    /**
     * Repositions all nodes of {@code baseNode}'s subtree using {@link #placeAgainstSibling}.
     */
    public final void layoutSubtreeOf(MindNode baseNode, boolean skipRoot) {
        ArrayList<MindNode> subtree = new ArrayList<>();
        baseNode.collectAll(subtree);
        if (skipRoot) {
            subtree.remove(baseNode);
        }

        for (MindNode n : map.getAllNodes()) {
            if (!subtree.contains(n)) {
                placedNodes.add(n);
            }
        }

        map.beginBatch();
        try {
            // Each node is added after it is placed, so later subtree nodes keep clear of earlier
            // ones.
            for (MindNode node : subtree) {
                placeAgainstSibling(node);
                placedNodes.add(node);
            }
        } finally {
            map.endBatch();
        }
    }

    /**
     * Moves {@code rootNode}'s entire subtree so the root lands in a free spot,
     * then places each other subtree node at its former offset from the root.
     */
    public final void relocateSubtree(MindNode rootNode) {
        ArrayList<MindNode> subtree = new ArrayList<>();
        rootNode.collectAll(subtree);

        // Record each node's offset from the root's anchor.
        PointF old = new PointF(rootNode.getAnchor().x, rootNode.getAnchor().y);
        for (MindNode n : subtree) {
            if (n == rootNode) {
                continue;
            }
            PointF t = n.getAnchor();
            n.setPosition(t.x - old.x, t.y - old.y);
        }

        // Register all non-subtree nodes so layout can avoid them.
        for (MindNode n : map.getAllNodes()) {
            if (!subtree.contains(n)) {
                placedNodes.add(n);
            }
        }

        // Begin batch layout for the subtree.
        map.beginBatch();
        try {
            placeAgainstSibling(rootNode);
            subtree.remove(rootNode);
            PointF anchor = rootNode.getAnchor();
            // Each remaining node's position is treated as its offset from the root's new anchor.
            for (MindNode n : subtree) {
                PointF p = n.getPosition();
                n.setPosition(anchor.x + p.x, anchor.y + p.y);
            }
        } finally {
            map.endBatch();
        }
    }

    /**
     * Slides {@code node} away from its parent in a radial line until {@link #overlapsAny} is false.
     *
     * @return {@code true} if a free position was found; otherwise the node is moved back
     */
    public final boolean slideFree(MindNode node) {
        PointF p = node.getAnchor();
        PointF startPos = new PointF(p.x, p.y);
        PointF parentAnchor = node.getParent().getAnchor();
        float d = PointMath.distance(p, parentAnchor);
        float theta = PointMath.angleBetween(parentAnchor, p);
        // For example, d = 50 gives a limit of 300, which is at most 25 steps of 10 px.
        float limit = Math.max(3 * d, 300);

        PointF temp = new PointF();
        while (d < limit) {
            d += 10;
            PointMath.offsetByPolar(parentAnchor, theta, d, temp);
            node.setPosition(temp.x, temp.y);
            if (!overlapsAny(node)) {
                return true;
            }
        }

        node.setPosition(startPos.x, startPos.y);
        return false;
    }

    /**
     * Tests {@code node} against all placed nodes,
     * using an 8 px horizontal / 2 px vertical safety margin.
     *
     * @return {@code true} if {@code node}'s bounds overlap any placed node
     */
    public final boolean overlapsAny(MindNode node) {
        // Uses the node's real bounds, not the layout bounds. The negative inset widens them by 8
        // px left and right and by 2 px top and bottom.
        RectF bounds = new RectF(node.getBounds());
        bounds.inset(-8.0f, -2.0f);

        for (MindNode placed : placedNodes) {
            if (RectF.intersects(placed.getBounds(), bounds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each direction of {@link #defaultAngles}, starting at {@code firstAngleIndex},
     * at a distance that grows with {@link #spacing}. Returns as soon as a free position is found.
     *
     * @param node            node to place
     * @param parent          anchor node defining the centre of the angle fan
     * @param firstAngleIndex index of the first angle to try
     * @return {@code true} if placement succeeded
     */
    public final boolean tryPlaceAtAngles(MindNode node, MindNode parent, int firstAngleIndex) {
        // With the default spacing of 30 this is 70. length is the larger of it and the half-width
        // sum plus spacing + 2 - 100. Widths of 120 and 160 give 140 + 32 - 100 = 72.
        final float offsetFactor = Math.min(1.6f, spacing / 30.0f) * 70;
        final float relocatedOffset = node.getBounds().width();
        final float length = Math.max(offsetFactor, (relocatedOffset + parent.getBounds().width()) / 2 + spacing + 2 - 100);
        ArrayList<Float> anglesToTest;
        anglesToTest = defaultAngles.rotatedFrom(firstAngleIndex);
        for (Float angle : anglesToTest) {
            // Offsets lie on an ellipse 100 wide and 300 high, then are pushed outward in x by
            // length. Angle 0 with length 70 gives dx = 170 and dy = 0.
            float dx = (float) Math.cos(angle) * 100;
            float dy = 300 * (float) Math.sin(angle);
            dx += Math.signum(dx) * length;
            PointF anchor = parent.getAnchor();
            // Only the layout bounds move while testing; the node's position changes only on
            // success. A failed try leaves the bounds at the last angle.
            node.bounds.center.set(anchor.x + dx, anchor.y + dy);
            node.bounds.updateRect();

            if (isClearOfOthers(node)) {
                PointF newPos = node.bounds.center;
                node.setPosition(newPos.x, newPos.y);
                node.bounds.loadFrom(node);
                return true;
            }
        }
        return false;
    }

    /**
     * Searches outward in a spiral until a free position is found.
     * <p>
     * The outer loop steps the distance from {@code startDistance} to {@code endDistance}
     * in 20 px increments; the inner loop iterates over the angle list offset by
     * {@code startAngle}.  On success the found distance is stored in {@code parent.bounds.padding}.
     * </p>
     */
    public final void searchPlacement(MindNode node, MindNode parent,
                                    ArrayList<Float> anglesToTest,
                                    final float startAngle, final float startDistance, final float endDistance) {
        // Adding both ray distances makes distance the gap between the two ellipse boundaries. It
        // starts at startDistance and grows by 20 up to 1000. If no spot is found, the position
        // stays unchanged.
        for (float distance = startDistance; distance <= endDistance; distance += 20) {
            for (Float a : anglesToTest) {
                float angle = a + startAngle;
                final float surroundOffset = NodeLayout.rayDistance(parent.bounds, angle);
                final float nodeOffset = NodeLayout.rayDistance(node.bounds, angle);
                final float offset = distance + surroundOffset + nodeOffset;
                PointMath.offsetByPolar(parent.bounds.center, angle, offset, node.bounds.center);
                node.bounds.updateRect();
                if (isClearOfOthers(node)) {
                    PointF newPos = node.bounds.center;
                    node.setPosition(newPos.x, newPos.y);
                    node.bounds.loadFrom(node);
                    // Later searches from this parent start at this gap, since callers use
                    // max(spacing, padding).
                    parent.bounds.padding = distance;
                    return;
                }
            }
        }
    }

    /** Places a node next to the map's focus node. */
    public final void placeFirstChild(MindNode newNode) {
        MindNode parent = newNode.getOwner().getFocusNode();

        if (parent == null)
            return;

        if (tryPlaceAtAngles(newNode, parent, 0))
            return;

        final float startDistance = Math.max(spacing, parent.bounds.padding);
        final float endDistance = 1000.0f;
        searchPlacement(newNode, parent, sideAngles, 0.0f, startDistance, endDistance);
    }

    /**
     * Main placement dispatcher.
     * <p>
     * First-level nodes are tried at the fixed angles first. Then an angle set is selected
     * (diagonal for depth ≥ 2, side for depth 1) and {@link #searchPlacement} is used.
     * </p>
     */
    public final void placeAgainstSibling(MindNode node) {
        int level = node.getDepth();
        if ((level == 0) || !node.isMovable()) {
            return;
        }

        if ((level == 1) && tryPlaceAtAngles(node, node.getParent(), 0)) {
            return;
        }

        AngleList anglesToTest;
        final float startAng;
        MindNode parent = node.getParent();
        // Depth 2 or more needs the grandparent's layout bounds. The ±45° fan is centred on the
        // grandparent-to-parent direction, so the branch keeps growing outward.
        if (node.getDepth() > 1) {
            anglesToTest = diagonalAngles;
            MindNode grandParent = parent.getParent();
            startAng = PointMath.angleBetween(grandParent.bounds.center, parent.bounds.center);
        } else {
            anglesToTest = sideAngles;
            startAng = 0.0f;
        }

        final float startDistance = Math.max(spacing, parent.bounds.padding);
        final float endDistance = 1000.0f;
        searchPlacement(node, node.getParent(), anglesToTest, startAng, startDistance, endDistance);
    }

    /**
     * Places {@code node} using the fixed angle list, starting the fan
     * at the direction from the parent to the previous sibling.
     */
    public final void placeByAngle(MindNode node) {
        if (!node.isMovable()) {
            return;
        }

        final int level = node.getDepth();
        if (level == 0) {
            return;
        }

        if (level != 1) {
            placeAgainstSibling(node);
            return;
        }

        int angleIndex = 0;
        MindNode leftSibling = node.getPreviousSibling();
        if (leftSibling != null) {
            float rotation = PointMath.angleBetween(leftSibling.getParent().getAnchor(), leftSibling.getAnchor());
            // Picks the first entry in list order that is at or above the sibling's direction. The
            // list is not sorted, and if no entry qualifies the fan starts at index 0.
            for (int i = 0; i < defaultAngles.size(); i++) {
                if (defaultAngles.get(i) >= rotation) {
                    angleIndex = i;
                    break;
                }
            }
        }
        if (!tryPlaceAtAngles(node, node.getParent(), angleIndex)) {
            placeAgainstSibling(node);
        }
    }

    /**
     * Returns {@code true} if {@code node} keeps at least {@link #spacing} from every placed node,
     * skipping the node itself and its parent.
     */
    public final boolean isClearOfOthers(MindNode node) {
        MindNode.NodeBounds nodeBounds = node.bounds;
        for (MindNode n : placedNodes) {
            // Ignore self
            if (n == node) {
                continue;
            }

            // Ignore parent
            if (n == node.getParent()) {
                continue;
            }

            // Placed nodes must have layout bounds, which the constructor sets for every node.
            if (isFarApart(node.bounds.rect, n.bounds.rect, spacing)) {
                // Nodes are well separated.
                continue;
            }

            float distance = edgeDistance(n.bounds, nodeBounds);
            if (distance < spacing) {
                return false;
            }
        }
        return true;
    }

    // --- Inner classes ---------------------------------------------------

    /**
     * Provides angle-sweep convenience methods for {@link ArrayList}{@code <Float>}.
     */
    public final static class AngleList
        extends ArrayList<Float> {

        /**
         * Adds angles from 0 to {@code limit} (both positive and negative) in {@code step}
         * increments, skipping values already present in the list.
         */
        public void addSweep(float step, float limit) {
            float a = 0.0f;
            // Angles 0 and -0 count as duplicates, so 0 appears once.
            while (a <= limit) {
                if (!containsAngle(a)) {
                    add(a);
                }
                float mirror = -a;
                if (!containsAngle(mirror)) {
                    add(mirror);
                }
                a += step;
            }
        }

        /**
         * Populates the list with the ten fixed placement directions.
         */
        public void addDefaultAngles() {
            add(-1.0471976f);
            add(-0.44879895f);
            add(0.0f);
            add(0.44879895f);
            add(1.0471976f);
            add(2.0943952f);
            add(2.6927936f);
            add(3.1415927f);
            add(3.5903916f);
            add(-2.0943952f);
        }

        /**
         * Returns {@code true} if any existing entry is within one degree of {@code angle}.
         */
        public boolean containsAngle(float angle) {
            for (Float a : this) {
                if (Math.abs(angle - a) <= 0.017453292f) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns a copy of this list starting at {@code index} and wrapping around —
         * e.g. if you call {@code angles.rotatedFrom(2)} you get elements 2, 3, …, N, 0, 1.
         */
        public AngleList rotatedFrom(int index) {
            // index must be in 0..size(); a larger value throws IndexOutOfBoundsException in the
            // second loop.
            AngleList result = new AngleList();
            for (int i = index; i < size(); i++) {
                result.add(get(i));
            }
            for (int i = 0; i < index; i++) {
                result.add(get(i));
            }
            return result;
        }
    }

    /**
     * Computes the convex hull of all node bounds, their items and connectors and the cross links,
     * then finds the closest point on that hull to the centre of all root nodes.
     */
    public static class OutlineHelper {

        public final MindMapEditor map;
        public PointF[] hullPoints;

        public OutlineHelper(MindMapEditor m) {
            map = m;
            hullPoints = new PointF[0];
        }

        public final void addNodeOutline(OutlinePolygon p, ShapeContainer container) {
            if (!container.hasItems())
                return;

            for (ContentItem item : container.getItems()) {
                p.addRectCorners(item.getBounds());
            }
        }

        public final void buildHull() {
            OutlinePolygon poly = new OutlinePolygon();
            // The 75 px margin keeps the hull clear of the outermost shapes.
            poly.setMargin(75.0f);

            for (MindNode node : map.getAllNodes()) {
                poly.addRectCorners(node.getBounds());
                addNodeOutline(poly, node);
                addNodeOutline(poly, node.getConnectors());
            }

            for (CrossLinkConnection link : map.getNodeLinks()) {
                addNodeOutline(poly, link);
            }

            ArrayList<OutlinePolygon.Vertex> hull = poly.convexHull();
            hullPoints = new PointF[hull.size()];
            for (int i = 0; i < hullPoints.length; i++) {
                PointF p = hull.get(i).toPointF();
                hullPoints[i] = p;
            }
        }

        /** Returns the nearest point on the hull to the centre of all root nodes. */
        public final PointF nearestPointOnHull() {
            // With no hull points, or no root nodes, the result falls back to getCenterForNew.
            buildHull();
            if (hullPoints.length == 0) {
                return map.getCenterForNew();
            }

            PointF c = centerOfNodes();
            PointF bestPoint = new PointF();

            // Edge 0 always seeds bestPoint, even when it returns the degenerate-edge value.
            float minDifference = distanceToEdge(0, c, bestPoint);
            for (int i = 1; i < hullPoints.length; i++) {
                PointF answer = new PointF();
                float dx = distanceToEdge(i, c, answer);
                if (dx < minDifference) {
                    bestPoint.set(answer);
                    minDifference = dx;
                }
            }
            return bestPoint;
        }

        /**
         * Returns the middle of the root anchors' bounding box, not their average.
         */
        public final PointF centerOfNodes() {
            if (map.getRootNodes().isEmpty()) {
                return map.getCenterForNew();
            }

            PointF firstPos = map.getRootNodes().get(0).getAnchor();
            float minX = firstPos.x;
            float minY = firstPos.y;
            float maxX = firstPos.x;
            float maxY = firstPos.y;
            for (MindNode n : map.getRootNodes()) {
                PointF pt = n.getAnchor();
                maxX = Math.max(maxX, pt.x);
                minX = Math.min(minX, pt.x);
                maxY = Math.max(maxY, pt.y);
                minY = Math.min(minY, pt.y);
            }
            float px = (minX + maxX) / 2;
            float py = (minY + maxY) / 2;
            return new PointF(px, py);
        }

        /**
         * Edge index runs to index + 1, and the last edge wraps to point 0. Returns the squared
         * distance from c to the nearest point of that segment.
         */
        public final float distanceToEdge(int index, PointF c, PointF outResult) {
            PointF p1 = hullPoints[index];
            final PointF p2;
            if (index < hullPoints.length - 1) {
                p2 = hullPoints[index + 1];
            } else {
                p2 = hullPoints[0];
            }

            // Calculate the closest point.
            final float dx = p2.x - p1.x;
            final float dy = p2.y - p1.y;
            final float negDx = -dx;

            float temp = (negDx * dx - dy * dy);
            // A zero-length edge makes the divisor zero. It returns a huge squared distance so
            // that any real edge wins.
            if (temp == 0) {
                outResult.set(p1);
                return 10000000000.0f;
            }

            final float edgeTerm = (p1.y * dx - p1.x * dy);
            final float pointTerm = (c.y * dy - c.x * negDx);
            final float cx = (edgeTerm * dy - pointTerm * dx) / temp;
            final float cy = (edgeTerm * negDx - pointTerm * dy) / temp;
            final float param;
            // The parameter is taken along the larger component, avoiding division by a near-zero
            // one. For p1 = (0,0), p2 = (10,0) and c = (4,5): the foot is (4,0), param = 0.4, and
            // the result is 25.
            if (Math.abs(dx) >= Math.abs(dy)) {
                param = (cx - p1.x) / dx;
            } else {
                param = (cy - p1.y) / dy;
            }

            // Feet beyond either end clamp to that end point.
            if (param < 0) {
                outResult.set(p1);
            } else if (param > 1.0f) {
                outResult.set(p2);
            } else {
                outResult.set(cx, cy);
            }
            float ex = outResult.x - c.x;
            float ey = outResult.y - c.y;
            return ex * ex + ey * ey;
        }
    }
}
