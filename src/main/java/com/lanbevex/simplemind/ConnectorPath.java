/*
 * Holds the geometry of one connector between two rectangles (a start anchor, two control points,
 * an optional mid anchor and a label offset) and turns it into an Android Path, hit tests, bounds
 * and arrow-head placements. The set methods copy the given coordinates, and setCustomQuad and
 * setOrthogonal derive the control points from labelOffset, so the offset must be set before those
 * calls. For orthogonal styles routeMode records the bends, and drawing, hit testing, the centre
 * point and arrow placement all branch on it. Many results come back in reused instance or static
 * fields and stay valid only until the next call that writes them.
 */
package com.lanbevex.simplemind;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class ConnectorPath {
    public enum ConnectorDirection {
        Undefined,
        LeftToRight,
        RightToLeft,
        TopToBottom,
        BottomToTop;

        /**
         * Builds a new array in declaration order on each call, so a caller may change the
         * returned array without affecting anyone else's copy.
         */
        public static ConnectorDirection[] allValues() {
            return new ConnectorDirection[] {Undefined, LeftToRight, RightToLeft, TopToBottom, BottomToTop};
        }
    }

    /**
     * CubicBezier and CustomQuadBezier are both drawn and evaluated as cubics through firstControl
     * and secondControl. They differ in how the controls are set, in hit testing and in bounds.
     * Straight ignores the controls in pointAt and computeTangent. The two orthogonal styles are
     * drawn from bend points chosen by routeMode.
     */
    public enum ConnectorStyle {
        CubicBezier,
        Orthogonal,
        OrthoRounded,
        Straight,
        CustomQuadBezier;

        public static ConnectorStyle[] allValues() {
            return new ConnectorStyle[] {CubicBezier, Orthogonal, OrthoRounded, Straight, CustomQuadBezier};
        }
    }

    /**
     * Output of the arrow and clipping methods: a point plus a direction vector that is not
     * normalised. Callers pass in an instance, which is overwritten and returned, so no object is
     * allocated per call.
     */
    public static class PointWithDirection {
        public float pointX;
        public float pointY;
        public float dirX;
        public float dirY;

        public void set(float pointX, float pointY, float dirX, float dirY) {
            this.pointX = pointX;
            this.pointY = pointY;
            this.dirX = dirX;
            this.dirY = dirY;
        }
    }

    /**
     * Selects the branch taken by buildPath, hitTest, pointAt and the bounds and arrow methods.
     * The constructor starts it as CubicBezier.
     */
    public ConnectorStyle style;

    /**
     * Read only when hasJump is true. buildPath starts the path here, and hitTest checks the
     * straight segment from here to startAnchor before testing the connector itself.
     */
    public final PointF previousPoint = new PointF();
    public final PointF reservedPoint = new PointF();
    /**
     * Radius of the arc that joins the previousPoint lead-in to the connector at startAnchor.
     * buildPath uses a plain line when it is below 1, and setHasJump resets it to 0.
     */
    public float jumpRadius = 0.0f;
    public ConnectorDirection direction = ConnectorDirection.Undefined;
    public final PointF startAnchor = new PointF();
    /**
     * For the bezier styles these are the cubic's control points. For orthogonal styles they are
     * bend points of the route, and routeMode decides which of them are used.
     */
    public final PointF firstControl = new PointF();
    public final PointF secondControl = new PointF();
    public final PointF endAnchor = new PointF();
    /**
     * The label point the route passes through in routeMode 4, where it is the middle bend. The
     * routing methods set it only in that mode.
     */
    public final PointF midAnchor = new PointF();
    /**
     * Label position relative to the midpoint of the two anchors. setCustomQuad and setOrthogonal
     * bend the route toward midpoint plus this offset.
     */
    public final PointF labelOffset = new PointF();

    /**
     * 1 is a straight line between the anchors. 2 is one bend at firstControl. 3 is two bends, at
     * firstControl then secondControl. 4 is three bends, at firstControl, midAnchor and
     * secondControl. Every value other than 1, 2 and 4, including the initial 0, is handled like
     * 3.
     */
    public int routeMode;
    public boolean hasJump;
    /**
     * When set, and the end anchor of a curved connector lies inside the end rectangle,
     * getEndArrow skips the boundary search and puts the arrow on endAnchor.
     */
    public boolean endLocked;
    /**
     * A non-zero value makes buildPath emit a closed wedge instead of a line, for Straight and the
     * bezier styles. The magnitude is the half-width of the wide end. A positive value puts the
     * wide end at startAnchor and a negative one at endAnchor.
     */
    public int jumpWidth;
    public float gapSize;
    /**
     * Set by buildPath when it emits a closed wedge, and cleared at the start of every buildPath
     * call.
     */
    public boolean loopDrawn;

    /**
     * PointF.set copies the coordinates, so later changes to the argument objects do not move the
     * connector.
     */
    public void setCubic(PointF p1, PointF p2, PointF p3, PointF p4) {
        style = ConnectorStyle.CubicBezier;
        startAnchor.set(p1);
        firstControl.set(p2);
        secondControl.set(p3);
        endAnchor.set(p4);
    }

    /**
     * Both controls sit on the end points, so any code reading them as a cubic still sees the same
     * segment. pointAt and computeTangent ignore them for this style in any case.
     */
    public void setStraight(PointF p1, PointF p2) {
        style = ConnectorStyle.Straight;
        startAnchor.set(p1);
        firstControl.set(p1);
        secondControl.set(p2);
        endAnchor.set(p2);
    }

    /**
     * The control values copied here are overwritten at once by computeQuadControls, which derives
     * them from labelOffset. Set the offset before this call.
     */
    public void setCustomQuad(PointF p1, PointF p2) {
        style = ConnectorStyle.CustomQuadBezier;
        startAnchor.set(p1);
        firstControl.set(p1);
        secondControl.set(p2);
        endAnchor.set(p2);
        computeQuadControls();
    }

    /**
     * The anchors are the rectangle centres. computeOrthoRoute then places the bends around both
     * rectangles and toward the label point, so labelOffset must already hold the wanted offset.
     */
    public void setOrthogonal(RectF r1, RectF r2, boolean rounded) {
        style = rounded ? ConnectorStyle.OrthoRounded : ConnectorStyle.Orthogonal;
        startAnchor.set(r1.centerX(), r1.centerY());
        endAnchor.set(r2.centerX(), r2.centerY());
        computeOrthoRoute(r1, r2);
    }

    /**
     * Uses the same anchors as setOrthogonal, but takes the route from computeOrthoRouteSimple.
     * That method ignores labelOffset and bends through the free space between the rectangles.
     */
    public void setOrthogonalRects(RectF r1, RectF r2, boolean rounded) {
        style = rounded ? ConnectorStyle.OrthoRounded : ConnectorStyle.Orthogonal;
        startAnchor.set(r1.centerX(), r1.centerY());
        endAnchor.set(r2.centerX(), r2.centerY());
        computeOrthoRouteSimple(r1, r2);
    }

    public void setLabelOffset(float left, float top) {
        labelOffset.set(left, top);
    }

    /**
     * Toggling the lead-in always clears the arc radius, so buildPath joins previousPoint with a
     * straight line until jumpRadius is set again.
     */
    public void setHasJump(boolean hasJump) {
        this.hasJump = hasJump;
        this.jumpRadius = 0.0f;
    }

    public void setStyle(ConnectorStyle style) {
        this.style = style;
    }

    /**
     * Only switches the style and forces routeMode 3. The control points keep their current values
     * and serve as the two bends as they stand.
     */
    public void setOrthoRouted(boolean rounded) {
        style = rounded ? ConnectorStyle.OrthoRounded : ConnectorStyle.Orthogonal;
        this.routeMode = 3;
    }

    /**
     * Returns the point where the label or handle is anchored. Curved and straight connectors use
     * the curve point at t = 0.5, held in resultPoint. Orthogonal routes use the middle of their
     * middle piece: the anchors' midpoint with no bend, the bend itself with one bend, midAnchor
     * with three bends, and otherwise the middle of the leg between the two controls. Several
     * branches return live fields, so copy the result before changing the connector.
     */
    public PointF getCenterPoint() {
        if (!isOrthogonal()) {
            return pointAt(0.5f);
        }
        switch (routeMode) {
            case 1:
                return midpoint(startAnchor, endAnchor, resultPoint);
            case 2:
                return firstControl;
            case 4:
                return midAnchor;
            default:
                return midpoint(firstControl, secondControl, resultPoint);
        }
    }

    /**
     * Grows boundsRect by the parts of the connector that leave the box spanned by the anchors.
     * For CustomQuadBezier it finds where the underlying quadratic reaches an extreme in x and in
     * y, and adds a 12-unit square around each such curve point. For the orthogonal styles it adds
     * the label point. Other styles leave the rectangle unchanged.
     */
    public void addHandlesToBounds(RectF boundsRect) {
        switch (style) {
            case CustomQuadBezier:
                // The quadratic handle sits at midpoint plus twice the offset, the same handle
                // computeQuadControls uses, so the extremes found here lie on the drawn curve.
                final float baseMidX = (startAnchor.x + endAnchor.x) / 2.0f;
                final float labelHandleX = baseMidX + 2.0f * labelOffset.x;
                float xT = findSplitT(startAnchor.x, labelHandleX, endAnchor.x);
                // Only a parameter strictly inside (0,1) marks a bulge beyond the end points. A -1
                // from a degenerate denominator, or any value outside that range, adds nothing.
                // Example: x values 0, 100, 100 give t = 100 / 100 = 1, which is skipped.
                if (xT > 0.0f && xT < 1.0f) {
                    PointF p = pointAt(xT);
                    boundsRect.union(p.x - 6.0f, p.y - 6.0f, p.x + 6.0f, p.y + 6.0f);
                }
                final float baseMidY = (startAnchor.y + endAnchor.y) / 2.0f;
                final float labelHandleY = baseMidY + 2.0f * labelOffset.y;
                float yT = findSplitT(startAnchor.y, labelHandleY, endAnchor.y);
                if (yT > 0.0f && yT < 1.0f) {
                    PointF p = pointAt(yT);
                    boundsRect.union(p.x - 6.0f, p.y - 6.0f, p.x + 6.0f, p.y + 6.0f);
                }
                break;
            case Orthogonal:
            case OrthoRounded:
                final float baseX  = (startAnchor.x + endAnchor.x) / 2.0f;
                final float baseY = (startAnchor.y + endAnchor.y) / 2.0f;
                // RectF.union with a point extends the rectangle to include midpoint plus
                // labelOffset, where the route's label sits.
                boundsRect.union(baseX + labelOffset.x, baseY + labelOffset.y);
        }
    }

    /**
     * Writes into out and returns it. Passing resultPoint ties the result to the next pointAt or
     * lerpPoint call.
     */
    public static PointF midpoint(PointF a, PointF b, PointF out) {
        out.x = (a.x + b.x) / 2.0f;
        out.y = (a.y + b.y) / 2.0f;
        return out;
    }

    // Parameter at which a quadratic coordinate reaches its extreme, or -1 when there is none.
    public static float findSplitT(float p0, float p1, float p2) {
        // Setting the derivative of (1-t)^2 p0 + 2t(1-t) p1 + t^2 p2 to zero gives t = (p1 - p0) /
        // (2 p1 - p0 - p2). Example: 0, 40, 0 gives 40 / 80 = 0.5. The result is not clamped, so
        // callers must check that it lies in (0,1).
        double denominator = 2.0f * p1 - p0 - p2;
        // A zero denominator means p1 is the mean of p0 and p2, so the coordinate changes linearly
        // and has no interior extreme, as with 0, 50, 100.
        if (Math.abs(denominator) < 1e-10) {
            return -1.0f;
        }
        return (float)((p1 - p0) / denominator);
    }

    /**
     * Picks a route between the two rectangle centres without looking at the label. Centres that
     * are nearly aligned get a straight line. If the rectangles leave a free corridor along either
     * axis, the route is a Z that turns in the middle of the wider gap. Otherwise, an end centre
     * at least 8 units beyond the start rectangle gets an L with one bend, and the straight line
     * is the last resort.
     */
    public final void computeOrthoRouteSimple(RectF r1, RectF r2) {
        final float dx = Math.abs(endAnchor.x - startAnchor.x);
        final float dy = Math.abs(endAnchor.y - startAnchor.y);
        // Centres within about one unit on either axis need no bend, so mode 1 draws the direct
        // segment.
        if (dx <= 1.0f || dy < 1.0f) {
            routeMode = 1;
            return;
        }
        // The free space along x, after subtracting half of both widths and an 8-unit margin
        // beside each rectangle. Example: r1 = [0,100]x[0,50] and r2 = [200,300]x[100,150] have
        // centres 200 apart, so gapHorizontal = 200 - (100 + 16) = 84 and gapVertical = 100 - (50
        // + 16) = 34.
        final float gapHorizontal = dx - ((r1.width() + r2.width()) / 2.0f + 16.0f);
        final float gapVertical = dy - ((r1.height() + r2.height()) / 2.0f + 16.0f);
        if (gapHorizontal >= 0.0f || gapVertical >= 0.0f) {
            routeMode = 3;
            // The wider gap wins, and a tie goes horizontal. In the example 84 >= 34, so both
            // bends go at x = 100 + 42 + 8 = 150, halfway between r1.right and r2.left, at heights
            // 25 and 125.
            if (gapHorizontal >= gapVertical) {
                firstControl.y = startAnchor.y;
                secondControl.y = endAnchor.y;
                if (endAnchor.x > startAnchor.x) {
                    // r1.right + 8 + gapHorizontal / 2 is the middle of the free space between
                    // r1's right edge and r2's left edge. The other branch measures leftwards from
                    // r1.left in the same way.
                    firstControl.x = r1.right + (gapHorizontal / 2.0f + 8.0f);
                } else {
                    firstControl.x = r1.left - (gapHorizontal / 2.0f + 8.0f);
                }
                secondControl.x = firstControl.x;
            } else {
                firstControl.x = startAnchor.x;
                secondControl.x = endAnchor.x;
                if (endAnchor.y > startAnchor.y) {
                    firstControl.y = r1.bottom + (gapVertical / 2.0f + 8.0f);
                } else {
                    firstControl.y = r1.top - (gapVertical / 2.0f + 8.0f);
                }
                secondControl.y = firstControl.y;
            }
        } else if (endAnchor.y <= r1.top - 8.0f || endAnchor.y >= r1.bottom + 8.0f) {
            routeMode = 2;
            firstControl.x = startAnchor.x;
            firstControl.y = endAnchor.y;
        } else if (endAnchor.x <= r1.left - 8.0f || endAnchor.x >= r1.right + 8.0f) {
            routeMode = 2;
            firstControl.x = endAnchor.x;
            firstControl.y = startAnchor.y;
        } else {
            routeMode = 1;
        }
    }

    /**
     * Inclusive at both ends.
     */
    public static boolean isBetween(float value, float min, float max) {
        return value >= min && value <= max;
    }

    /**
     * Numbers the quadrant of a vector: 0 is (+,+), 1 is (-,+), 2 is (-,-) and 3 is (+,-), with a
     * zero component counted as positive. Example: (5,-3) gets 1 from the sign mismatch plus 2 for
     * the negative y, giving 3.
     */
    public static int quadrant(float dx, float dy) {
        int q = ((dx >= 0.0f) == (dy >= 0.0f)) ? 0 : 1;
        if (dy < 0.0f) {
            q += 2;
        }
        return q;
    }

    /**
     * Sets the cubic controls so the curve equals the quadratic whose handle H is the anchors'
     * midpoint plus twice labelOffset. At t = 0.5 a quadratic is at (P0 + 2H + P2) / 4, which here
     * is exactly midpoint plus labelOffset, so the drawn curve passes through the label point.
     */
    public final void computeQuadControls() {
        final float midX = (startAnchor.x + endAnchor.x) / 2.0f;
        final float midY = (startAnchor.y + endAnchor.y) / 2.0f;
        final float handleX = midX + 2.0f * labelOffset.x;
        final float handleY = midY + 2.0f * labelOffset.y;
        // Degree elevation: each cubic control is one third of its own end anchor plus two thirds
        // of H. Example: start (0,0), end (100,0) and offset (0,20) give H = (50,40) and controls
        // (33.3,26.7) and (66.7,26.7), and the cubic at t = 0.5 is (50,20).
        firstControl.x = (2.0f / 3.0f) * handleX + (1.0f / 3.0f) * startAnchor.x;
        firstControl.y = (2.0f / 3.0f) * handleY + (1.0f / 3.0f) * startAnchor.y;
        secondControl.x = (2.0f / 3.0f) * handleX + (1.0f / 3.0f) * endAnchor.x;
        secondControl.y = (2.0f / 3.0f) * handleY + (1.0f / 3.0f) * endAnchor.y;
    }

    /**
     * Routes an orthogonal connector around both rectangles and through the label point L =
     * anchors' midpoint + labelOffset. Both rectangles are grown by 8 units, and their joint
     * bounding box decides the case. L outside the box on both axes gives three bends through L
     * (mode 4). L outside on one axis gives two bends, with the middle leg along L's x or y (mode
     * 3). L inside on both axes picks a side by sign tests and may fall back to one bend (mode 2).
     */
    public final void computeOrthoRoute(RectF r1, RectF r2) {
        this.routeMode = 3;
        // scratchRectB and scratchRectC are static and shared by every instance. They hold the
        // grown rectangles only for the rest of this call.
        scratchRectB.set(r1);
        scratchRectB.inset(-8.0f, -8.0f);
        scratchRectC.set(r2);
        scratchRectC.inset(-8.0f, -8.0f);
        final float midX = (startAnchor.x + endAnchor.x) / 2.0f;
        final float midY = (startAnchor.y + endAnchor.y) / 2.0f;
        final float labelX = midX + labelOffset.x;
        final float labelY = midY + labelOffset.y;
        final float left = Math.min(scratchRectB.left, scratchRectC.left);
        final float right = Math.max(scratchRectB.right, scratchRectC.right);
        final float top = Math.min(scratchRectB.top, scratchRectC.top);
        final float bottom = Math.max(scratchRectB.bottom, scratchRectC.bottom);
        // gapX is the distance by which L lies left or right of the box: zero on an edge, negative
        // when L is strictly between the box's left and right sides. gapY does the same
        // vertically.
        float leftGap = left - labelX;
        final float gapX = (leftGap < 0.0f) ? labelX - right : leftGap;
        float topGap = top - labelY;
        final float gapY = (topGap < 0.0f) ? labelY - bottom : topGap;
        if (gapX >= 0.0f || gapY >= 0.0f) {
            // Example: r1 = [-20,20]^2 and r2 = [80,120]^2, with anchors (0,0) and (100,100), grow
            // to a box from -28 to 128 on both axes. An offset of (250,250) puts L at (300,300),
            // so gapX = gapY = 172 and mode 4 is taken.
            if (gapX >= 0.0f && gapY >= 0.0f) {
                this.routeMode = 4;
                // baseQuad is the quadrant of the start-to-end vector, and labelQuad is the
                // quadrant of L seen from the anchors' midpoint. delta is their difference wrapped
                // into 0..3. It decides whether the route first leaves the start vertically
                // (fromLeft) or horizontally.
                int baseQuad = quadrant(endAnchor.x - startAnchor.x, endAnchor.y - startAnchor.y);
                int labelQuad = quadrant(labelX - (endAnchor.x + startAnchor.x) / 2.0f, labelY - (endAnchor.y + startAnchor.y) / 2.0f);
                int delta = labelQuad - baseQuad;
                if (delta < 0) {
                    delta += 4;
                }
                boolean fromLeft = delta == 0 || delta == 3;
                // When L lies along or opposite the start-to-end diagonal, leftGap and topGap
                // become the distances by which L lies outside the box horizontally and
                // vertically, and comparing them can flip the choice. In the example both are 172
                // and baseQuad is 0, so 172 >= 172 flips fromLeft to false.
                if (delta == 0 || delta == 2) {
                    if (labelX >= right) {
                        leftGap = labelX - right;
                    }
                    if (labelY >= bottom) {
                        topGap = labelY - bottom;
                    }
                    if (baseQuad != 0 && baseQuad != 2 ? leftGap <= topGap : leftGap >= topGap) {
                        fromLeft = !fromLeft;
                    }
                }
                // Odd base quadrants, where the start-to-end vector has x and y of opposite sign,
                // invert the choice once more.
                if (baseQuad == 1 || baseQuad == 3) {
                    fromLeft = !fromLeft;
                }
                // With fromLeft the route runs start, (start.x, L.y), L, (L.x, end.y), end.
                // Otherwise it runs start, (L.x, start.y), L, (end.x, L.y), end. The example ends
                // with fromLeft false: (0,0), (300,0), (300,300), (100,300), (100,100).
                if (fromLeft) {
                    firstControl.x = startAnchor.x;
                    firstControl.y = labelY;
                    secondControl.x = labelX;
                    secondControl.y = endAnchor.y;
                } else {
                    firstControl.x = labelX;
                    firstControl.y = startAnchor.y;
                    secondControl.x = endAnchor.x;
                    secondControl.y = labelY;
                }
                this.midAnchor.set(labelX, labelY);
            } else if (gapX >= gapY) {
                firstControl.x = labelX;
                firstControl.y = startAnchor.y;
                secondControl.x = labelX;
                secondControl.y = endAnchor.y;
            } else {
                // L lies above or below the box, so the middle leg runs horizontally at y = L.y.
                firstControl.x = startAnchor.x;
                firstControl.y = labelY;
                secondControl.x = endAnchor.x;
                secondControl.y = labelY;
            }
        } else {
            // The label lies between both shapes; pick the route side from where the label sits relative to the anchors.
            final float startX = startAnchor.x;
            final float startY = startAnchor.y;
            final float endX = endAnchor.x;
            final float endY = endAnchor.y;
            // Two sign tests combining L with the anchors. When they agree the middle leg runs
            // vertically at L.x; otherwise it runs horizontally at L.y.
            boolean sideOfEnd = (endX - startX) * (labelY - endY) - (labelX - startX) * (startY - endY) >= 0.0f;
            boolean sideOfStart = (endX - startX) * (labelY - startY) - (labelX - startX) * (endY - startY) >= 0.0f;
            if (sideOfEnd == sideOfStart) {
                firstControl.x = labelX;
                firstControl.y = startY;
                secondControl.x = labelX;
                secondControl.y = endAnchor.y;
                // If L.x falls within the start rectangle's horizontal extent plus 16 units
                // (scratchRectB is already grown by 8), the route switches to one bend at
                // (start.x, end.y). For the end rectangle the bend is (end.x, start.y).
                // secondControl keeps its value, which mode 2 does not read.
                if (isBetween(labelX, scratchRectB.left - 8.0f, scratchRectB.right + 8.0f)) {
                    firstControl.set(startX, endY);
                    this.routeMode = 2;
                    return;
                }
                if (isBetween(labelX, scratchRectC.left - 8.0f, scratchRectC.right + 8.0f)) {
                    firstControl.set(endX, startY);
                    this.routeMode = 2;
                    return;
                }
            } else {
                firstControl.x = startX;
                firstControl.y = labelY;
                secondControl.x = endAnchor.x;
                secondControl.y = labelY;
                // The same fallback for a horizontal middle leg, testing L.y against each
                // rectangle's vertical extent plus 16 units. Here the start rectangle gives the
                // bend (end.x, start.y).
                if (isBetween(labelY, scratchRectB.top - 8.0f, scratchRectB.bottom + 8.0f)) {
                    firstControl.set(endX, startY);
                    this.routeMode = 2;
                    return;
                }
                if (isBetween(labelY, scratchRectC.top - 8.0f, scratchRectC.bottom + 8.0f)) {
                    firstControl.set(startX, endY);
                    this.routeMode = 2;
                }
            }
        }
    }

    /**
     * Returns the live field, so writes through it change the offset without recomputing any
     * route.
     */
    public PointF getLabelOffset() {
        return this.labelOffset;
    }

    /**
     * The inverse of the label point: stores the offset that puts midpoint plus labelOffset at
     * center. Example: anchors (0,0) and (100,40) with center (60,50) give (10,30). Control points
     * are not recomputed; calling the matching set method afterwards reroutes the connector.
     */
    public void updateLabelOffset(PointF center) {
        labelOffset.x = center.x - (startAnchor.x + endAnchor.x) / 2.0f;
        labelOffset.y = center.y - (startAnchor.y + endAnchor.y) / 2.0f;
    }

    public static float lengthSquared(float a, float b) {
        return a * a + b * b;
    }

    /**
     * Shared output of pointAt, lerpPoint and some midpoint calls. Every call overwrites it, so
     * copy the value before the next one, as hitsPath does with splitPoint.
     */
    public final PointF resultPoint = new PointF();

    /**
     * The curve point at parameter t. For Straight it is a linear blend of the anchors; otherwise
     * it is the cubic (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3. For the custom quad
     * example above, t = 0.5 gives (50,20).
     */
    public PointF pointAt(float t) {
        if (isStraight()) {
            return lerpPoint(t, startAnchor, endAnchor);
        }
        final float inv = 1.0f - t;
        resultPoint.x = inv * inv * inv * startAnchor.x + 3.0f * inv * inv * t * firstControl.x + 3.0f * inv * t * t * secondControl.x + t * t * t * endAnchor.x;
        resultPoint.y = inv * inv * inv * startAnchor.y + 3.0f * inv * inv * t * firstControl.y + 3.0f * inv * t * t * secondControl.y + t * t * t * endAnchor.y;
        return resultPoint;
    }

    /**
     * Returns resultPoint, so a point returned earlier by pointAt is overwritten here, and the
     * reverse.
     */
    public final PointF lerpPoint(float t, PointF a, PointF b) {
        resultPoint.x = a.x + (b.x - a.x) * t;
        resultPoint.y = a.y + (b.y - a.y) * t;
        return resultPoint;
    }

    /**
     * Appends the connector to path. straight draws a CubicBezier connector as a line,
     * suppressCubic flattens long curves into line segments, and suppressRound turns every rounded
     * corner into a sharp one. With hasJump the subpath starts at previousPoint and joins
     * startAnchor by a line or an arc.
     */
    public void buildPath(Path path, boolean straight, boolean suppressCubic, boolean suppressRound) {
        this.loopDrawn = false;
        if (hasJump) {
            path.moveTo(previousPoint.x, previousPoint.y);
            // A radius under 1 unit gives a plain joint. Otherwise addArcCorner rounds the corner
            // at startAnchor with jumpRadius.
            if (jumpRadius < 1.0f) {
                path.lineTo(startAnchor.x, startAnchor.y);
            } else {
                addArcCorner(path, previousPoint, startAnchor, endAnchor, jumpRadius, suppressRound);
            }
        } else {
            path.moveTo(startAnchor.x, startAnchor.y);
        }
        // The straight flag affects only CubicBezier; CustomQuadBezier and the other styles ignore
        // it.
        ConnectorStyle effective = straight && style == ConnectorStyle.CubicBezier ? ConnectorStyle.Straight : style;
        switch (effective) {
            case Orthogonal:
                // The plain Orthogonal style still softens each bend with addRoundedCorner's small
                // quadratic. Mode 1 adds nothing here, and only the final lineTo below draws its
                // direct segment.
                switch (routeMode) {
                    case 1:
                        break;
                    case 2:
                        addRoundedCorner(path, startAnchor, firstControl, endAnchor, suppressRound);
                        break;
                    case 4:
                        addRoundedCorner(path, startAnchor, firstControl, midAnchor, suppressRound);
                        addRoundedCorner(path, firstControl, midAnchor, secondControl, suppressRound);
                        addRoundedCorner(path, midAnchor, secondControl, endAnchor, suppressRound);
                        break;
                    default:
                        addRoundedCorner(path, startAnchor, firstControl, secondControl, suppressRound);
                        addRoundedCorner(path, firstControl, secondControl, endAnchor, suppressRound);
                        break;
                }
                // Every orthogonal route ends with its last leg into endAnchor, because the corner
                // helpers stop a short way along each outgoing leg.
                path.lineTo(endAnchor.x, endAnchor.y);
                return;
            case OrthoRounded:
                switch (routeMode) {
                    case 1:
                        break;
                    case 2: {
                        // The arc radius is half the shortest leg of the route, so two arcs
                        // sharing a leg never overlap. For axis-aligned legs halfChebyshevDistance
                        // is half the leg length. Example: legs of 40 and 100 give a radius of 20.
                        float radius = Math.min(halfChebyshevDistance(startAnchor, firstControl),
                                halfChebyshevDistance(firstControl, endAnchor));
                        addArcCorner(path, startAnchor, firstControl, endAnchor, radius, suppressRound);
                        break;
                    }
                    case 4: {
                        float radius = Math.min(Math.min(halfChebyshevDistance(startAnchor, firstControl),
                                halfChebyshevDistance(firstControl, midAnchor)),
                                Math.min(halfChebyshevDistance(midAnchor, secondControl),
                                        halfChebyshevDistance(secondControl, endAnchor)));
                        addArcCorner(path, startAnchor, firstControl, midAnchor, radius, suppressRound);
                        addArcCorner(path, firstControl, midAnchor, secondControl, radius, suppressRound);
                        addArcCorner(path, midAnchor, secondControl, endAnchor, radius, suppressRound);
                        break;
                    }
                    default: {
                        float radius = Math.min(Math.min(halfChebyshevDistance(startAnchor, firstControl),
                                halfChebyshevDistance(firstControl, secondControl)),
                                halfChebyshevDistance(secondControl, endAnchor));
                        addArcCorner(path, startAnchor, firstControl, secondControl, radius, suppressRound);
                        addArcCorner(path, firstControl, secondControl, endAnchor, radius, suppressRound);
                        break;
                    }
                }
                path.lineTo(endAnchor.x, endAnchor.y);
                return;
            case Straight:
                // A non-zero jumpWidth draws the connector as a closed tapering wedge.
                if (jumpWidth > 0) {
                    // For Straight the tangent is end minus start, whatever the argument. Its
                    // perpendicular (-ty, tx), scaled to length jumpWidth, is the half-width
                    // offset at the wide end.
                    computeTangent(0.0f);
                    float perpX = -tangentVector.y;
                    float perpY = tangentVector.x;
                    float perpLen = PointF.length(perpX, perpY);
                    // A zero-length connector has no direction, so the code falls through to the
                    // plain lineTo.
                    if (perpLen != 0.0f) {
                        float offsetX = perpX * ((float)jumpWidth / perpLen);
                        float offsetY = perpY * ((float)jumpWidth / perpLen);
                        path.moveTo(startAnchor.x + offsetX, startAnchor.y + offsetY);
                        path.lineTo(endAnchor.x, endAnchor.y);
                        path.lineTo(startAnchor.x - offsetX, startAnchor.y - offsetY);
                        path.close();
                        // After the triangle is closed, the current point moves to endAnchor, so
                        // anything appended next continues from the connector's end.
                        path.moveTo(endAnchor.x, endAnchor.y);
                        loopDrawn = true;
                        return;
                    }
                } else if (jumpWidth < 0) {
                    computeTangent(1.0f);
                    float perpX = -tangentVector.y;
                    float perpY = tangentVector.x;
                    float perpLen = PointF.length(perpX, perpY);
                    if (perpLen != 0.0f) {
                        float offsetX = perpX * ((float)jumpWidth / perpLen);
                        float offsetY = perpY * ((float)jumpWidth / perpLen);
                        path.moveTo(endAnchor.x + offsetX, endAnchor.y + offsetY);
                        path.lineTo(startAnchor.x, startAnchor.y);
                        path.lineTo(endAnchor.x - offsetX, endAnchor.y - offsetY);
                        path.close();
                        path.moveTo(endAnchor.x, endAnchor.y);
                        loopDrawn = true;
                        return;
                    }
                }
                path.lineTo(endAnchor.x, endAnchor.y);
                return;
            case CubicBezier:
            case CustomQuadBezier:
                break;
        }
        // Curves with a chord longer than 300 units are replaced by line segments whose control
        // points lie within 1 unit of each chord. This branch returns before the wedge code, so
        // jumpWidth has no effect on such curves.
        if (suppressCubic) {
            final float flattenThreshold = 300.0f * 300.0f;
            float dx = endAnchor.x - startAnchor.x;
            float dy = endAnchor.y - startAnchor.y;
            if (dx * dx + dy * dy > flattenThreshold) {
                float[] coords = new float[8];
                coords[0] = startAnchor.x;
                coords[1] = startAnchor.y;
                coords[2] = firstControl.x;
                coords[3] = firstControl.y;
                coords[4] = secondControl.x;
                coords[5] = secondControl.y;
                coords[6] = endAnchor.x;
                coords[7] = endAnchor.y;
                flattenCubic(coords, 1.0f, path);
                return;
            }
        }
        // The bezier wedge: one edge runs from startAnchor plus the offset to endAnchor, and the
        // other returns to startAnchor minus the offset. Each edge is a cubic whose controls are
        // shifted by 0.66 and 0.33 of the offset, so the width tapers toward the apex.
        if (jumpWidth != 0) {
            if (jumpWidth > 0) {
                computeTangent(0.0f);
                float perpX = -tangentVector.y;
                float perpY = tangentVector.x;
                float perpLen = PointF.length(perpX, perpY);
                if (perpLen != 0.0f) {
                    float offsetX = perpX * ((float)jumpWidth / perpLen);
                    float offsetY = perpY * ((float)jumpWidth / perpLen);
                    path.moveTo(startAnchor.x + offsetX, startAnchor.y + offsetY);
                    path.cubicTo(firstControl.x + 0.66f * offsetX, firstControl.y + 0.66f * offsetY,
                            secondControl.x + 0.33f * offsetX, secondControl.y + 0.33f * offsetY,
                            endAnchor.x, endAnchor.y);
                    path.cubicTo(secondControl.x - 0.33f * offsetX, secondControl.y - 0.33f * offsetY,
                            firstControl.x - 0.66f * offsetX, firstControl.y - 0.66f * offsetY,
                            startAnchor.x - offsetX, startAnchor.y - offsetY);
                    path.close();
                    path.moveTo(endAnchor.x, endAnchor.y);
                    loopDrawn = true;
                    return;
                }
            } else {
                // The mirrored wedge starts at the endAnchor side and runs the curve backwards, so
                // the two controls swap roles.
                computeTangent(1.0f);
                float perpX = -tangentVector.y;
                float perpY = tangentVector.x;
                float perpLen = PointF.length(perpX, perpY);
                if (perpLen != 0.0f) {
                    float offsetX = perpX * ((float)jumpWidth / perpLen);
                    float offsetY = perpY * ((float)jumpWidth / perpLen);
                    path.moveTo(endAnchor.x + offsetX, endAnchor.y + offsetY);
                    path.cubicTo(secondControl.x + 0.66f * offsetX, secondControl.y + 0.66f * offsetY,
                            firstControl.x + 0.33f * offsetX, firstControl.y + 0.33f * offsetY,
                            startAnchor.x, startAnchor.y);
                    path.cubicTo(firstControl.x - 0.33f * offsetX, firstControl.y - 0.33f * offsetY,
                            secondControl.x - 0.66f * offsetX, secondControl.y - 0.66f * offsetY,
                            endAnchor.x - offsetX, endAnchor.y - offsetY);
                    path.close();
                    path.moveTo(endAnchor.x, endAnchor.y);
                    loopDrawn = true;
                    return;
                }
            }
        }
        // No wedge: the plain cubic, continuing from the path's current point.
        path.cubicTo(firstControl.x, firstControl.y, secondControl.x, secondControl.y, endAnchor.x, endAnchor.y);
    }

    public final boolean isStraight() {
        return style == ConnectorStyle.Straight;
    }

    public boolean isOrthogonal() {
        return style == ConnectorStyle.Orthogonal || style == ConnectorStyle.OrthoRounded;
    }

    public boolean isLoopDrawn() {
        return loopDrawn;
    }

    /**
     * Draws a line toward corner, then a quadratic round-off that stops on the outgoing leg. The
     * radius is at most 4.5 and at most half of each adjacent leg. Example: before (0,0), corner
     * (100,0) and after (100,50) give radius 4.5, a line to (95.5,0) and a quadratic with control
     * (100,0) ending at (100,4.5).
     */
    public final void addRoundedCorner(Path path, PointF before, PointF corner, PointF after, boolean suppressRound) {
        if (suppressRound) {
            path.lineTo(corner.x, corner.y);
            return;
        }
        float dx = corner.x - before.x;
        float dy = corner.y - before.y;
        // The larger component of the incoming leg decides whether it is handled as horizontal or
        // vertical.
        if (Math.abs(dx) > Math.abs(dy)) {
            float radius = Math.min(Math.min(4.5f, Math.abs(dx) / 2.0f), Math.abs((after.y - corner.y) / 2.0f));
            float startX = corner.x - Math.signum(dx) * radius;
            float startY = corner.y + radius * Math.signum(after.y - corner.y);
            path.lineTo(startX, corner.y);
            path.quadTo(corner.x, corner.y, corner.x, startY);
        } else {
            float radius = Math.min(Math.min(4.5f, Math.abs(dy) / 2.0f), Math.abs((after.x - corner.x) / 2.0f));
            float startX = corner.x + radius * Math.signum(after.x - corner.x);
            float startY = corner.y - radius * Math.signum(dy);
            path.lineTo(corner.x, startY);
            path.quadTo(corner.x, corner.y, startX, corner.y);
        }
    }

    /**
     * Rounds corner with a quarter arc of the given radius. The oval passed to arcTo is a 2r by 2r
     * square between corner and the point 2r back along the incoming leg and 2r along the outgoing
     * leg, so its centre is r from both legs. arcTo first adds a line from the current point to
     * the arc start. Example: incoming rightward to (100,0), leaving downward, r = 20 gives oval
     * [60,100]x[0,40]. Start angle 270 is (80,0), and the +90 sweep ends at (100,20).
     */
    public final void addArcCorner(Path path, PointF before, PointF corner, PointF after, float radius, boolean suppressRound) {
        if (suppressRound) {
            path.lineTo(corner.x, corner.y);
            return;
        }
        float dx = corner.x - before.x;
        float dy = corner.y - before.y;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);
        if (absDx > absDy) {
            float sweep = after.y - corner.y;
            float centerX = corner.x - 2.0f * radius * Math.signum(dx);
            float centerY = corner.y + 2.0f * radius * Math.signum(after.y - corner.y);
            scratchRectA.set(centerX, centerY, corner.x, corner.y);
            scratchRectA.sort();
            // The start angle is the top or bottom of the oval, whichever touches the incoming
            // leg. The sign of the sweep turns toward the outgoing leg.
            float startAngle = sweep >= 0.0f ? 270.0f : 90.0f;
            float sweepAngle = (dx >= 0.0f) == (sweep >= 0.0f) ? 90.0f : -90.0f;
            path.arcTo(scratchRectA, startAngle, sweepAngle, false);
        } else {
            float sweep = after.x - corner.x;
            float centerX = corner.x + 2.0f * radius * Math.signum(after.x - corner.x);
            float centerY = corner.y - 2.0f * radius * Math.signum(dy);
            scratchRectA.set(centerX, centerY, corner.x, corner.y);
            scratchRectA.sort();
            // For a vertical incoming leg the arc starts at the oval's left or right point,
            // whichever lies on that leg.
            float startAngle = sweep >= 0.0f ? 180.0f : 0.0f;
            float sweepAngle = (dy >= 0.0f) == (sweep < 0.0f) ? 90.0f : -90.0f;
            path.arcTo(scratchRectA, startAngle, sweepAngle, false);
        }
    }

    /**
     * Starts with every point at the origin, which isEmpty reports as empty.
     */
    public ConnectorPath() {
        this.style = ConnectorStyle.CubicBezier;
    }

    /**
     * Both anchors at the origin, as after construction, count as empty. Control points are not
     * checked.
     */
    public boolean isEmpty() {
        return this.startAnchor.equals(0.0f, 0.0f) && this.endAnchor.equals(0.0f, 0.0f);
    }

    public PointF getEndPoint() {
        return this.endAnchor;
    }

    /**
     * The box spanned by the two anchors only, ignoring control points and bends; sort swaps
     * reversed edges. Example: start (50,10) and end (0,40) give [0,50]x[10,40]. The returned
     * rectangle is the reused boundsRect field.
     */
    public RectF getBounds() {
        boundsRect.left = startAnchor.x;
        boundsRect.top = startAnchor.y;
        boundsRect.right = endAnchor.x;
        boundsRect.bottom = endAnchor.y;
        boundsRect.sort();
        return boundsRect;
    }

    public final RectF boundsRect = new RectF();

    /**
     * Called by getStartArrow for orthogonal routes once startAnchor is inside r. Finds where the
     * first leg, from startAnchor to the next route point, leaves r. The bisection keeps
     * startX/startY inside r and tipX/tipY outside. The result is the outside point, with
     * direction startAnchor minus the next route point, which points back into the shape.
     */
    public final PointWithDirection clipStartToRect(RectF r, PointWithDirection result) {
        final PointF tip = getHitAnchor();
        float tipX = tip.x;
        float tipY = tip.y;
        // The whole first leg lies inside r, so there is no crossing and the arrow stays on
        // startAnchor.
        if (r.contains(tipX, tipY)) {
            result.set(startAnchor.x, startAnchor.y, startAnchor.x - tip.x, startAnchor.y - tip.y);
            return result;
        }
        float startX = startAnchor.x;
        float startY = startAnchor.y;
        float tInside = 0.0f;
        float tOutside = 1.0f;
        int iterations = 0;
        final float maxDistSq = 4.0f;
        // Stops after 13 halvings or once the bracket is at most 2 units long. Example: a 400-unit
        // leg is down to 1.56 units after 8 steps.
        while (iterations < 13 && lengthSquared(startX - tipX, startY - tipY) > maxDistSq) {
            ++iterations;
            final float mid = (tOutside + tInside) / 2.0f;
            final PointF midPoint = this.lerpPoint(mid, startAnchor, tip);
            if (r.contains(midPoint.x, midPoint.y)) {
                tInside = mid;
                startX = midPoint.x;
                startY = midPoint.y;
            } else {
                tOutside = mid;
                tipX = midPoint.x;
                tipY = midPoint.y;
            }
        }
        result.set(tipX, tipY, startAnchor.x - tip.x, startAnchor.y - tip.y);
        return result;
    }

    /**
     * The mirror of clipStartToRect for the last leg, which starts at the route point before
     * endAnchor. The result lies just outside r, with direction endAnchor minus that point.
     */
    public final PointWithDirection clipEndToRect(RectF r, PointWithDirection result) {
        final PointF tip = getFarAnchor();
        float tipX = tip.x;
        float tipY = tip.y;
        if (r.contains(tipX, tipY)) {
            result.set(endAnchor.x, endAnchor.y, endAnchor.x - tip.x, endAnchor.y - tip.y);
            return result;
        }
        float endX = endAnchor.x;
        float endY = endAnchor.y;
        float tOutside = 0.0f;
        float tInside = 1.0f;
        int iterations = 0;
        final float maxDistSq = 4.0f;
        while (iterations < 13 && lengthSquared(endX - tipX, endY - tipY) > maxDistSq) {
            ++iterations;
            float mid = (tOutside + tInside) / 2.0f;
            PointF midPoint = this.lerpPoint(mid, tip, endAnchor);
            if (r.contains(midPoint.x, midPoint.y)) {
                tInside = mid;
                endX = midPoint.x;
                endY = midPoint.y;
            } else {
                tOutside = mid;
                tipX = midPoint.x;
                tipY = midPoint.y;
            }
        }
        result.set(tipX, tipY, endAnchor.x - tip.x, endAnchor.y - tip.y);
        return result;
    }

    /**
     * Places the end arrow, with a direction pointing toward the end. If endAnchor is outside
     * endRect, the arrow sits on it. Otherwise: orthogonal routes clip their last leg; endLocked
     * keeps endAnchor; a start that is also inside puts the arrow at startAnchor; and curves are
     * bisected to find where they enter endRect.
     */
    public PointWithDirection getEndArrow(RectF endRect, PointWithDirection result) {
        if (!endRect.contains(endAnchor.x, endAnchor.y)) {
            PointF dir;
            if (isOrthogonal()) {
                PointF farPoint = getFarAnchor();
                dir = tangentVector;
                tangentVector.x = endAnchor.x - farPoint.x;
                tangentVector.y = endAnchor.y - farPoint.y;
            } else {
                // The tangent is sampled at 0.98 rather than 1. When secondControl equals
                // endAnchor the derivative at t = 1 is zero, while just before the end it is not.
                dir = computeTangent(0.98f);
            }
            result.set(endAnchor.x, endAnchor.y, dir.x, dir.y);
            return result;
        }
        if (isOrthogonal()) {
            return clipEndToRect(endRect, result);
        }
        if (endLocked) {
            PointF dir = computeTangent(0.95f);
            result.set(endAnchor.x, endAnchor.y, dir.x, dir.y);
            return result;
        }
        float startX = startAnchor.x;
        float startY = startAnchor.y;
        // The connector starts and ends inside the shape, so there is no crossing to search and
        // the tangent at the start is used.
        if (endRect.contains(startX, startY)) {
            PointF dir = computeTangent(0.0f);
            result.set(startX, startY, dir.x, dir.y);
            return result;
        }
        float endX = endAnchor.x;
        float endY = endAnchor.y;
        float tInside = 0.0f;
        float tOutside = 1.0f;
        int iterations = 0;
        float maxDistSq = 4.0f;
        // Bisection on t. tInside holds the last parameter found outside endRect and tOutside the
        // last found inside, with startX/startY and endX/endY as their points. It stops after 13
        // steps or once those points are within 2 units.
        while (iterations < 13 && lengthSquared(endX - startX, endY - startY) > maxDistSq) {
            ++iterations;
            float mid = (tInside + tOutside) / 2.0f;
            PointF midPoint = pointAt(mid);
            if (endRect.contains(midPoint.x, midPoint.y)) {
                tOutside = mid;
                endX = midPoint.x;
                endY = midPoint.y;
            } else {
                tInside = mid;
                startX = midPoint.x;
                startY = midPoint.y;
            }
        }
        // The arrow goes on the outside point. Its direction is taken at 98% of that point's
        // parameter, a little back from the boundary.
        PointF dir = computeTangent(tInside * 0.98f);
        result.set(startX, startY, dir.x, dir.y);
        return result;
    }

    /**
     * The derivative of the cubic at t: 3(1-t)^2 (P1-P0) + 6t(1-t) (P2-P1) + 3t^2 (P3-P2). For
     * Straight it is end minus start. The vector is not normalised; it is written into
     * tangentVector, which is returned.
     */
    public final PointF computeTangent(float t) {
        if (isStraight()) {
            tangentVector.x = endAnchor.x - startAnchor.x;
            tangentVector.y = endAnchor.y - startAnchor.y;
        } else {
            float inv = 1.0f - t;
            tangentVector.x = (firstControl.x - startAnchor.x) * 3.0f * inv * inv + (secondControl.x - firstControl.x) * 3.0f * 2.0f * t * inv + (endAnchor.x - secondControl.x) * 3.0f * t * t;
            tangentVector.y = (firstControl.y - startAnchor.y) * 3.0f * inv * inv + (secondControl.y - firstControl.y) * 3.0f * 2.0f * t * inv + (endAnchor.y - secondControl.y) * 3.0f * t * t;
        }
        return tangentVector;
    }

    /**
     * Shared by computeTangent and the orthogonal arrow branches, and overwritten on each call.
     */
    public final PointF tangentVector = new PointF();

    /**
     * The mirror of getEndArrow for the start. Directions are negated so the arrow points back
     * toward the start, and a curve is bisected outward from startAnchor. hasJump takes the part
     * that endLocked plays at the end.
     */
    public PointWithDirection getStartArrow(RectF startRect, PointWithDirection result) {
        if (!startRect.contains(startAnchor.x, startAnchor.y)) {
            PointF dir;
            if (isOrthogonal()) {
                PointF nearPoint = getHitAnchor();
                dir = tangentVector;
                tangentVector.x = nearPoint.x - startAnchor.x;
                tangentVector.y = nearPoint.y - startAnchor.y;
            } else {
                // 0.01999998 is 1 minus 0.98 in float arithmetic, the start-side counterpart of
                // the 0.98 used for the end arrow.
                dir = computeTangent(0.01999998f);
            }
            result.set(startAnchor.x, startAnchor.y, -dir.x, -dir.y);
            return result;
        }
        if (isOrthogonal()) {
            return clipStartToRect(startRect, result);
        }
        if (hasJump) {
            PointF dir = computeTangent(0.05f);
            result.set(startAnchor.x, startAnchor.y, -dir.x, -dir.y);
            return result;
        }
        float endX = endAnchor.x;
        float endY = endAnchor.y;
        // The whole connector lies inside startRect, so the arrow goes on endAnchor with the
        // reversed end tangent.
        if (startRect.contains(endX, endY)) {
            PointF dir = computeTangent(1.0f);
            result.set(endX, endY, -dir.x, -dir.y);
            return result;
        }
        float startX = startAnchor.x;
        float startY = startAnchor.y;
        float tOutside = 0.0f;
        float tInside = 1.0f;
        int iterations = 0;
        float maxDistSq = 4.0f;
        // Here tOutside tracks parameters inside startRect, near the start, and tInside tracks
        // those outside. The bracket narrows the same way as in getEndArrow.
        while (iterations < 13 && lengthSquared(startX - endX, startY - endY) > maxDistSq) {
            ++iterations;
            float mid = (tInside + tOutside) / 2.0f;
            PointF point = pointAt(mid);
            if (startRect.contains(point.x, point.y)) {
                tOutside = mid;
                startX = point.x;
                startY = point.y;
            } else {
                tInside = mid;
                endX = point.x;
                endY = point.y;
            }
        }
        // tInside * 0.98 + 0.02 maps the crossing parameter into [0.02, 1], away from t = 0, where
        // the derivative is zero if firstControl equals startAnchor.
        PointF dir = computeTangent(tInside * 0.98f + 0.01999998f);
        result.set(endX, endY, -dir.x, -dir.y);
        return result;
    }

    /**
     * The route point after startAnchor: endAnchor when there is no bend, otherwise the first
     * bend.
     */
    public final PointF getHitAnchor() {
        switch (this.routeMode) {
            case 1:
                return endAnchor;
            default:
                return firstControl;
        }
    }

    /**
     * The route point before endAnchor: startAnchor when there is no bend, the single bend in mode
     * 2, and secondControl for two or three bends.
     */
    public final PointF getFarAnchor() {
        switch (this.routeMode) {
            case 1:
                return startAnchor;
            case 2:
                return firstControl;
            default:
                return secondControl;
        }
    }

    public boolean hasJump() {
        return hasJump;
    }

    /**
     * True when point lies within about 8 units of the connector. The jump lead-in is tested as a
     * straight segment even when buildPath rounds it. Orthogonal styles test each leg in turn.
     * OrthoRounded swaps each corner for a ring test around its arc, using the same radius as
     * buildPath.
     */
    public boolean hitTest(PointF point) {
        if (hasJump) {
            boolean hit = ConnectorPath.hitsSegment(previousPoint.x, previousPoint.y, startAnchor.x, startAnchor.y, point);
            if (hit) {
                return true;
            }
        }
        switch (style) {
            case CubicBezier: {
                return this.hitsPath(point);
            }
            case Straight: {
                return ConnectorPath.hitsSegment(startAnchor.x, startAnchor.y, endAnchor.x, endAnchor.y, point);
            }
            case CustomQuadBezier: {
                return this.hitsCubicPath(point);
            }
            case Orthogonal: {
                switch (routeMode) {
                    case 1:
                        return ConnectorPath.hitsSegment(startAnchor.x, startAnchor.y, endAnchor.x, endAnchor.y, point);
                    case 2:
                        return ConnectorPath.hitsSegment(startAnchor.x, startAnchor.y, firstControl.x, firstControl.y, point)
                                || ConnectorPath.hitsSegment(firstControl.x, firstControl.y, endAnchor.x, endAnchor.y, point);
                    case 4:
                        return ConnectorPath.hitsSegment(startAnchor.x, startAnchor.y, firstControl.x, firstControl.y, point)
                                || ConnectorPath.hitsSegment(firstControl.x, firstControl.y, midAnchor.x, midAnchor.y, point)
                                || ConnectorPath.hitsSegment(midAnchor.x, midAnchor.y, secondControl.x, secondControl.y, point)
                                || ConnectorPath.hitsSegment(secondControl.x, secondControl.y, endAnchor.x, endAnchor.y, point);
                    default:
                        return ConnectorPath.hitsSegment(startAnchor.x, startAnchor.y, firstControl.x, firstControl.y, point)
                                || ConnectorPath.hitsSegment(firstControl.x, firstControl.y, secondControl.x, secondControl.y, point)
                                || ConnectorPath.hitsSegment(secondControl.x, secondControl.y, endAnchor.x, endAnchor.y, point);
                }
            }
            case OrthoRounded: {
                switch (routeMode) {
                    case 1:
                        return ConnectorPath.hitsSegment(startAnchor.x, startAnchor.y, endAnchor.x, endAnchor.y, point);
                    case 2: {
                        float radius = Math.min(this.halfChebyshevDistance(startAnchor, firstControl),
                                this.halfChebyshevDistance(firstControl, endAnchor));
                        // hitsCorner writes into scratchPoint where its arc meets the outgoing
                        // leg, and the next test starts from there. Each argument reads
                        // scratchPoint before the call overwrites it.
                        return ConnectorPath.hitsCorner(point, startAnchor.x, startAnchor.y, firstControl, endAnchor, radius, scratchPoint)
                                || ConnectorPath.hitsSegment(scratchPoint.x, scratchPoint.y, endAnchor.x, endAnchor.y, point);
                    }
                    case 4: {
                        float radius = Math.min(Math.min(this.halfChebyshevDistance(startAnchor, firstControl),
                                this.halfChebyshevDistance(firstControl, midAnchor)),
                                Math.min(this.halfChebyshevDistance(midAnchor, secondControl),
                                        this.halfChebyshevDistance(secondControl, endAnchor)));
                        return ConnectorPath.hitsCorner(point, startAnchor.x, startAnchor.y, firstControl, midAnchor, radius, scratchPoint)
                                || ConnectorPath.hitsCorner(point, scratchPoint.x, scratchPoint.y, midAnchor, secondControl, radius, scratchPoint)
                                || ConnectorPath.hitsCorner(point, scratchPoint.x, scratchPoint.y, secondControl, endAnchor, radius, scratchPoint)
                                || ConnectorPath.hitsSegment(scratchPoint.x, scratchPoint.y, endAnchor.x, endAnchor.y, point);
                    }
                    default: {
                        float radius = Math.min(Math.min(this.halfChebyshevDistance(startAnchor, firstControl),
                                this.halfChebyshevDistance(firstControl, secondControl)),
                                this.halfChebyshevDistance(secondControl, endAnchor));
                        return ConnectorPath.hitsCorner(point, startAnchor.x, startAnchor.y, firstControl, secondControl, radius, scratchPoint)
                                || ConnectorPath.hitsCorner(point, scratchPoint.x, scratchPoint.y, secondControl, endAnchor, radius, scratchPoint)
                                || ConnectorPath.hitsSegment(scratchPoint.x, scratchPoint.y, endAnchor.x, endAnchor.y, point);
                    }
                }
            }
            default:
                return false;
        }
    }

    /**
     * Static and shared by all instances; it holds only the latest hitsCorner arrival point.
     */
    public static final PointF scratchPoint = new PointF();

    /**
     * Half the larger of the x and y distances. For an axis-aligned leg this is half its length.
     */
    public final float halfChebyshevDistance(PointF a, PointF b) {
        return Math.max(Math.abs(b.x - a.x), Math.abs(b.y - a.y)) / 2.0f;
    }

    /**
     * Working points for hitsPath's search: the two ends of the current piece and its split point.
     */
    public final PointF segmentStart = new PointF();
    public final PointF segmentEnd = new PointF();
    public final PointF splitPoint = new PointF();

    /**
     * Approximate hit test for CubicBezier. An end point within 8 units is a hit at once. A point
     * outside the chord's box goes to the full subdivision test, filtered first by the
     * control-point box. Otherwise the method walks down the curve by halving t. It keeps the half
     * whose chord box contains the point, or the half with the nearer chord when both do.
     */
    public final boolean hitsPath(PointF point) {
        float distSq;
        segmentStart.set(startAnchor);
        if (isNearPoint(segmentStart.x, segmentStart.y, point)) {
            return true;
        }
        segmentEnd.set(endAnchor);
        if (isNearPoint(segmentEnd.x, segmentEnd.y, point)) {
            return true;
        }
        // The bounds array is the static scratchCoords, used here only for the box filter.
        // hitsCubicPath builds its own array.
        if (!isInBounds(segmentStart.x, segmentStart.y, segmentEnd.x, segmentEnd.y, point)) {
            float[] bounds = scratchCoords;
            bounds[0] = startAnchor.x;
            bounds[1] = startAnchor.y;
            bounds[2] = firstControl.x;
            bounds[3] = firstControl.y;
            bounds[4] = secondControl.x;
            bounds[5] = secondControl.y;
            bounds[6] = endAnchor.x;
            bounds[7] = endAnchor.y;
            return isInCurveBounds(bounds, point) && this.hitsCubicPath(point);
        }
        // Invariant: segmentStart and segmentEnd are the curve points at tStart and tEnd.
        float tStart = 0.0f;
        float tEnd = 1.0f;
        do {
            distSq = distanceSquared(segmentStart, segmentEnd);
            // A piece whose chord is shorter than about 5.7 units (squared length 32) ends the
            // search as a miss.
            if (distSq < 32.0f) {
                return false;
            }
            float tMid = (tStart + tEnd) / 2.0f;
            splitPoint.set(pointAt(tMid));
            if (isNearPoint(splitPoint.x, splitPoint.y, point)) {
                return true;
            }
            boolean startIn = isInBounds(segmentStart.x, segmentStart.y, splitPoint.x, splitPoint.y, point);
            boolean endIn = isInBounds(segmentEnd.x, segmentEnd.y, splitPoint.x, splitPoint.y, point);
            // segmentDistanceSquared returns 1000000 when the point projects outside a chord, so
            // that half loses unless both do, and a tie goes to the start half.
            if (startIn && endIn) {
                startIn = segmentDistanceSquared(segmentStart, splitPoint, point) <= segmentDistanceSquared(segmentEnd, splitPoint, point);
                endIn = !startIn;
            }
            if (startIn) {
                segmentEnd.set(splitPoint);
                tEnd = tMid;
                continue;
            }
            // The point is in neither half's box, so the search ends as a miss.
            if (!endIn) break;
            segmentStart.set(splitPoint);
            tStart = tMid;
        } while (true);
        return false;
    }

    /**
     * Static and shared by every instance. Each one holds data only for the call that writes it.
     */
    public static final float[] scratchCoords = new float[8];
    public static final RectF scratchRectA = new RectF();
    public static final RectF scratchRectB = new RectF();
    public static final RectF scratchRectC = new RectF();

    public static float distanceSquared(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /**
     * Squared distance from point to the segment. The sentinel 1000000 is returned when the
     * segment has no length or the point projects beyond either end. Example: segment (0,0)-(10,0)
     * with point (5,3) gives 9; point (12,0) gives 1000000.
     */
    public static float segmentDistanceSquared(PointF start, PointF end, PointF point) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        if (dx == 0.0f && dy == 0.0f) {
            return 1000000.0f;
        }
        float projection = ((point.x - start.x) * dx + (point.y - start.y) * dy) / (dx * dx + dy * dy);
        if (projection < 0.0f || projection > 1.0f) {
            return 1000000.0f;
        }
        float closeX = start.x + projection * dx;
        float closeY = start.y + projection * dy;
        float offsetX = point.x - closeX;
        float offsetY = point.y - closeY;
        return offsetX * offsetX + offsetY * offsetY;
    }

    /**
     * Packs the curve into the 8-float layout hitsCubic expects: x,y pairs for P0 to P3.
     */
    public final boolean hitsCubicPath(PointF point) {
        float[] bezier = new float[8];
        bezier[0] = startAnchor.x;
        bezier[1] = startAnchor.y;
        bezier[2] = firstControl.x;
        bezier[3] = firstControl.y;
        bezier[4] = secondControl.x;
        bezier[5] = secondControl.y;
        bezier[6] = endAnchor.x;
        bezier[7] = endAnchor.y;
        return hitsCubic(bezier, point, 0);
    }

    /**
     * Recursive hit test that halves the curve by de Casteljau splitting. A point near either end
     * is a hit. A point outside the control-point box plus 8 units cannot be within 8 units of the
     * curve, so it misses. Pieces with a chord under 8 units, and pieces at depth 5, are tested as
     * their chord, so at most 32 chords are examined.
     */
    public static boolean hitsCubic(float[] bezier, PointF point, int depth) {
        if (isNearPoint(bezier[0], bezier[1], point) || isNearPoint(bezier[6], bezier[7], point)) {
            return true;
        }
        if (!isInCurveBounds(bezier, point)) {
            return false;
        }
        boolean useLine = depth >= 5;
        if (!useLine) {
            double dx = bezier[6] - bezier[0];
            double dx2 = bezier[6] - bezier[4];
            double dy = bezier[7] - bezier[1];
            double dy2 = bezier[7] - bezier[5];
            double dx3 = bezier[2] - bezier[0];
            double dy3 = bezier[3] - bezier[1];
            double lenSq = dx * dx + dy * dy;
            if (lenSq < 64.0) {
                useLine = true;
            } else {
                // These flatness terms are evaluated but never change the decision; only short curves
                // or the depth limit stop the subdivision.
                double limit = lenSq * 16.0;
                double cross1 = dy3 * dx - dx3 * dy;
                if (!(cross1 * cross1 > limit)) {
                    double cross2 = dy2 * dx - dx2 * dy;
                    if (!(cross2 * cross2 > limit)) {
                        double dot1 = dx3 * dx + dy3 * dy;
                        if (!(dot1 < 0.0) || !(dot1 * dot1 > limit)) {
                            double dot2 = dx2 * dx + dy2 * dy;
                            boolean steepEnd = dot2 < 0.0 && dot2 * dot2 > limit;
                        }
                    }
                }
            }
        }
        if (useLine) {
            return hitsSegment(bezier[0], bezier[1], bezier[6], bezier[7], point);
        }
        // Left half at t = 0.5: P0, (P0+P1)/2, (P0+2P1+P2)/4 and the curve midpoint
        // (P0+3P1+3P2+P3)/8.
        float[] leftCurve = new float[8];
        leftCurve[0] = bezier[0];
        leftCurve[1] = bezier[1];
        leftCurve[2] = (bezier[2] + bezier[0]) / 2.0f;
        leftCurve[3] = (bezier[3] + bezier[1]) / 2.0f;
        leftCurve[4] = (bezier[2] * 2.0f + bezier[0] + bezier[4]) / 4.0f;
        leftCurve[5] = (bezier[3] * 2.0f + bezier[1] + bezier[5]) / 4.0f;
        leftCurve[6] = (bezier[0] + (bezier[2] + bezier[4]) * 3.0f + bezier[6]) / 8.0f;
        leftCurve[7] = (bezier[1] + (bezier[3] + bezier[5]) * 3.0f + bezier[7]) / 8.0f;
        boolean leftHit = hitsCubic(leftCurve, point, depth + 1);
        if (leftHit) {
            return true;
        }
        // The array is reused for the right half. Its start must be copied from entries 6 and 7
        // before those are overwritten with P3. Right half: midpoint, (P1+2P2+P3)/4, (P2+P3)/2,
        // P3.
        leftCurve[0] = leftCurve[6];
        leftCurve[1] = leftCurve[7];
        leftCurve[2] = (bezier[4] * 2.0f + bezier[6] + bezier[2]) / 4.0f;
        leftCurve[3] = (bezier[5] * 2.0f + bezier[7] + bezier[3]) / 4.0f;
        leftCurve[4] = (bezier[4] + bezier[6]) / 2.0f;
        leftCurve[5] = (bezier[5] + bezier[7]) / 2.0f;
        leftCurve[6] = bezier[6];
        leftCurve[7] = bezier[7];
        return hitsCubic(leftCurve, point, depth + 1);
    }

    /**
     * Appends lineTo calls that approximate the cubic in coords, starting from the path's current
     * point as P0. A piece becomes one line when all of these hold: both controls lie within
     * threshold of the chord's line; neither extends more than threshold past its own end along
     * the chord; and each control's projection stays in the half of the chord next to its own end.
     * Otherwise the piece is split at t = 0.5 and both halves are flattened.
     */
    public static void flattenCubic(float[] coords, float threshold, Path out) {
        double dx = coords[6] - coords[0];
        double dy = coords[7] - coords[1];
        double dx2 = coords[6] - coords[4];
        double dy2 = coords[7] - coords[5];
        double dx3 = coords[2] - coords[0];
        double dy3 = coords[3] - coords[1];
        double lenSq = dx * dx + dy * dy;
        // A chord under about 0.03 units gives no direction to measure against, so the end point
        // is emitted directly.
        if (lenSq < 0.001) {
            out.lineTo(coords[6], coords[7]);
            return;
        }
        // Comparing cross squared with threshold squared times lenSq is the same as comparing a
        // control point's distance from the chord line, cross / |chord|, with threshold, without a
        // square root.
        double limit = (double)(threshold * threshold) * lenSq;
        double cross1 = dy3 * dx - dx3 * dy;
        if (!(cross1 * cross1 > limit)) {
            double cross2 = dy2 * dx - dx2 * dy;
            if (!(cross2 * cross2 > limit)) {
                double dot1 = dx3 * dx + dy3 * dy;
                if (!(dot1 < 0.0) || !(dot1 * dot1 > limit)) {
                    double dot2 = dx * dx2 + dy2 * dy;
                    if ((!(dot2 < 0.0) || !(dot2 * dot2 > limit)) && !(dot1 + dot1 > lenSq) && !(dot2 + dot2 > lenSq)) {
                        out.lineTo(coords[6], coords[7]);
                        return;
                    }
                }
            }
        }
        float[] leftCurve = new float[8];
        leftCurve[0] = coords[0];
        leftCurve[1] = coords[1];
        leftCurve[2] = (coords[0] + coords[2]) / 2.0f;
        leftCurve[3] = (coords[1] + coords[3]) / 2.0f;
        leftCurve[4] = (coords[0] + coords[2] * 2.0f + coords[4]) / 4.0f;
        leftCurve[5] = (coords[1] + coords[3] * 2.0f + coords[5]) / 4.0f;
        leftCurve[6] = (coords[0] + (coords[2] + coords[4]) * 3.0f + coords[6]) / 8.0f;
        leftCurve[7] = (coords[1] + (coords[3] + coords[5]) * 3.0f + coords[7]) / 8.0f;
        flattenCubic(leftCurve, threshold, out);
        leftCurve[0] = leftCurve[6];
        leftCurve[1] = leftCurve[7];
        leftCurve[2] = (coords[4] * 2.0f + coords[6] + coords[2]) / 4.0f;
        leftCurve[3] = (coords[7] + coords[5] * 2.0f + coords[3]) / 4.0f;
        leftCurve[4] = (coords[6] + coords[4]) / 2.0f;
        leftCurve[5] = (coords[7] + coords[5]) / 2.0f;
        leftCurve[6] = coords[6];
        leftCurve[7] = coords[7];
        flattenCubic(leftCurve, threshold, out);
    }

    /**
     * Inside the 16 by 16 square centred on (x, y), that is, within 8 units on each axis.
     */
    public static boolean isNearPoint(float x, float y, PointF point) {
        return point.x >= x - 8.0f && point.x <= x + 8.0f && point.y >= y - 8.0f && point.y <= y + 8.0f;
    }

    /**
     * True when point is within 8 units of the segment, measured perpendicular. A point that
     * projects beyond either end misses, even close to an end point. A zero-length segment never
     * hits.
     */
    public static boolean hitsSegment(float startX, float startY, float endX, float endY, PointF point) {
        if (!isInBounds(startX, startY, endX, endY, point)) {
            return false;
        }
        float dx = endX - startX;
        float dy = endY - startY;
        if (dx == 0.0f && dy == 0.0f) {
            return false;
        }
        float projection = ((point.x - startX) * dx + (point.y - startY) * dy) / (dx * dx + dy * dy);
        if (projection < 0.0f || projection > 1.0f) {
            return false;
        }
        float offsetX = point.x - (startX + projection * dx);
        float offsetY = point.y - (startY + projection * dy);
        return offsetX * offsetX + offsetY * offsetY <= 64.0f;
    }

    /**
     * Tests the straight incoming part and the quarter arc of one rounded corner at midPoint.
     * (cornerX, cornerY) is the arc's centre, found exactly as addArcCorner finds it, and
     * arrivalOut receives the point where the arc meets the outgoing leg. Example: from (0,0) to
     * corner (100,0), leaving downward, radius 20: the centre is (80,20) and arrivalOut is
     * (100,20). Point (94,6) is 19.8 from the centre, inside the 12 to 28 ring, so it is a hit.
     */
    public static boolean hitsCorner(PointF point, float startX, float startY, PointF midPoint, PointF nextPoint, float radius, PointF arrivalOut) {
        float dx = midPoint.x - startX;
        float dy = midPoint.y - startY;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);
        float cornerX;
        float cornerY;
        if (absDx > absDy) {
            cornerX = midPoint.x - Math.signum(dx) * radius;
            cornerY = midPoint.y + radius * Math.signum(nextPoint.y - midPoint.y);
            arrivalOut.set(midPoint.x, cornerY);
            if (ConnectorPath.hitsSegment(startX, startY, cornerX, midPoint.y, point)) {
                return true;
            }
        } else {
            cornerX = midPoint.x + radius * Math.signum(nextPoint.x - midPoint.x);
            cornerY = midPoint.y - radius * Math.signum(dy);
            arrivalOut.set(cornerX, midPoint.y);
            if (ConnectorPath.hitsSegment(startX, startY, midPoint.x, cornerY, point)) {
                return true;
            }
        }
        // Only the quadrant between the corner and the centre, widened by 8 units, belongs to this
        // arc.
        if (!ConnectorPath.isInBounds(midPoint.x, midPoint.y, cornerX, cornerY, point)) {
            return false;
        }
        // The hit band reaches 8 units either side of the arc, with the inner limit clamped at 0
        // for radii under 8.
        float threshold = radius + 8.0f;
        float innerThreshold = Math.max(0.0f, radius - 8.0f);
        dx = point.x - cornerX;
        dy = point.y - cornerY;
        float distSq = dx * dx + dy * dy;
        return distSq <= threshold * threshold && distSq >= innerThreshold * innerThreshold;
    }

    /**
     * The box of the two points, widened by 8 units on every side, used as a quick rejection
     * before distance tests.
     */
    public static boolean isInBounds(float startX, float startY, float endX, float endY, PointF point) {
        float minX = Math.min(startX, endX);
        float maxX = Math.max(startX, endX);
        float minY = Math.min(startY, endY);
        float maxY = Math.max(startY, endY);
        return point.x >= minX - 8.0f && point.x <= maxX + 8.0f && point.y >= minY - 8.0f && point.y <= maxY + 8.0f;
    }

    /**
     * A cubic lies inside the box of its four control points, so a point outside that box plus 8
     * units is more than 8 units from the curve.
     */
    public static boolean isInCurveBounds(float[] coords, PointF point) {
        float minX = coords[0];
        float maxX = coords[0];
        float minY = coords[1];
        float maxY = coords[1];
        for (int i = 1; i < 4; ++i) {
            minX = Math.min(minX, coords[i * 2]);
            maxX = Math.max(maxX, coords[i * 2]);
            minY = Math.min(minY, coords[i * 2 + 1]);
            maxY = Math.max(maxY, coords[i * 2 + 1]);
        }
        return point.x >= minX - 8.0f && point.x <= maxX + 8.0f && point.y >= minY - 8.0f && point.y <= maxY + 8.0f;
    }
}
