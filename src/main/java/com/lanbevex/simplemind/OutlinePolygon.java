/*
 * Collects outline points, each widened by a margin, and computes their convex hull with a Graham
 * scan. `computeHull` picks the lowest point as a pivot, sorts the rest by a pseudo-angle around
 * it, then uses the `hull` list as a stack. That list is reused: it is cleared at the start of
 * every call, so a returned hull changes on the next call. `toBoundingBox` can replace the
 * collected points with the four corners of their box.
 */
package com.lanbevex.simplemind;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Class represents outline (border) and capable to produce convex-hull of a set outline points.
 */
public class OutlinePolygon {

    public final ArrayList<Vertex> hull = new ArrayList<>();
    public final ArrayList<Vertex> points =  new ArrayList<>();
    /**
     * The margin applies only to points added after it is set; points already stored are not
     * moved.
     */
    public float margin = 4.0f;

    public void setMargin(float newMargin) { margin = newMargin; }

    /**
     * For example, margin 4 and point (10, 10) add (6, 6), (6, 14), (14, 6) and (14, 14).
     */
    public void addPointWithMargin(float x, float y) {
        // Add the four corners of a square around the point, offset by the margin
        points.add(new Vertex(x - margin, y - margin));
        points.add(new Vertex(x - margin, y + margin));
        points.add(new Vertex(x + margin, y - margin));
        points.add(new Vertex(x + margin, y + margin));
    }

    public void addPoint(PointF pt) {
        addPointWithMargin(pt.x, pt.y);
    }

    /**
     * Expands the rectangle outward by the margin on every side before storing its four corners.
     */
    public void addRectCorners(RectF rect) {
        points.add(new Vertex(rect.left - margin, rect.top - margin));
        points.add(new Vertex(rect.left - margin, rect.bottom + margin));
        points.add(new Vertex(rect.right + margin, rect.top - margin));
        points.add(new Vertex(rect.right + margin, rect.bottom + margin));
    }

    public ArrayList<Vertex> convexHull() {
        return computeHull(false);
    }

    public final ArrayList<Vertex> computeHull(boolean logPoints) {

        hull.clear();

        int n = points.size();

        // Two or fewer points give an empty hull.
        if (n <= 2) {
            return hull;
        }

        // Sorting works on a copy, so the order of `points` is left as it was.
        Vertex[] copy = new Vertex[n];

        for(int i = 0; i < n; i++)
            copy[i] = points.get(i);

        int minY = copy[0].y;
        int idx = 0;

        for (int i = 1; i < n; i++) {
            int y = copy[i].y;
            if (y < minY) {
                minY = y;
                idx = i;
            }
        }
        // The pivot is the point with the lowest y, and among ties the lowest x.
        int minX = copy[idx].x;

        // if y-values are equal, choose the one with minimum x-value
        for (int i = 0; i < n; i++) {
            if (copy[i].y == minY) {
                int x = copy[i].x;
                if (x < minX) {
                    minX = x;
                    idx = i;
                }
            }
        }

        // Swap the points so the one on the bottom least y-value comes first
        if (idx != 0) {
            Vertex temp = copy[0];
            copy[0] = copy[idx];
            copy[idx] = temp;
        }

        // Sort n-1 points with respect to the first point.
        Arrays.sort(copy, 1, n,  new AngleComparator(copy[0]));

        if (logPoints)
            logPoints(copy);

        pushHull(copy[0]);

        // Skip points equal to the first point
        int j = 1;
        while (j < n && copy[0].equals(copy[j])) {
            j++;
        }

        // Trivial hull when all points are the same
        if (j == n) {
            // If every point equals the pivot, the result is an empty hull.
            hull.clear();
            return hull;
        }

        // Find first non collinear points
        int i = j + 1;
        // Points collinear with the pivot are skipped. Ties sort nearest first, so `copy[i-1]` is
        // the farthest point of that run. If all points are collinear, the hull ends as [pivot,
        // farthest].
        while (i < n && Vertex.orientation(copy[0], copy[j], copy[i]) == 0) {
            i++;
        }

        // Graham scan over the remaining points
        pushHull(copy[i-1]);

        boolean insufficientPoints = false;

        while (i < n)
        {
            Vertex p2 = popHull();
            if (p2 == null) {
                insufficientPoints = true;
                break;
            }

            // Pops while the turn is not strictly positive, so collinear middle points are dropped
            // as well.
            while (Vertex.orientation(peekHull(), p2, copy[i]) <= 0)
            {
                p2 = popHull();
                if (p2 == null) {
                    insufficientPoints = true;
                    break;
                }
            }

            if (p2 == null)
                break;

            // The last kept point goes back on the stack before the new point is pushed.
            pushHull(p2);

            pushHull(copy[i]);
            ++i;
        }

        // A stack underflow yields an empty hull instead of a partial one.
        if (insufficientPoints) {
            hull.clear();
        }

        return hull;
    }

    public final void logPoints(Vertex[] points) {
        for (Vertex pt : points) {
            Log.d("Editor", String.format("X=%d  Y=%d", pt.x, pt.y));
        }
    }

    /**
     * Returns null on an empty hull, as `popHull` does.
     */
    public final Vertex peekHull() {
        int cnt = hull.size() - 1;
        if (cnt < 0)
            return null;
        else
            return hull.get(cnt);
    }

    public final Vertex popHull() {
        int cnt = hull.size() - 1;
        if (cnt < 0)
            return null;
        else
            return hull.remove(cnt);
    }

    public final void pushHull(Vertex pt) {
        hull.add(pt);
    }

    /**
     * Replace points with bounding-box (rectangle).
     * Instead of polygon defined by points, method uses rect defined bounding-box of the same polygon.
     */
    public void toBoundingBox() {
        // Zero or one point is left unchanged.
        if (points.size() <= 1)
            return;

        float left = points.get(0).x;
        float top = points.get(0).y;
        float right = left;
        float bottom = top;
        for(Vertex v : points) {
            left = Math.min(left, v.x);
            top = Math.min(top, v.y);
            right = Math.max(right, v.x);
            bottom = Math.max(bottom, v.y);
        }
        // The corners are stored in the order left-top, left-bottom, right-bottom, right-top.
        points.clear();
        points.add( new Vertex(left, top));
        points.add( new Vertex(left, bottom));
        points.add( new Vertex(right, bottom));
        points.add( new Vertex(right, top));
    }

    public static class Vertex extends Point implements Comparable<Vertex> {

        public static int orientation(Point p, Point q, Point r) {
            // Computes the sign of the cross product. For example, p(0,0), q(1,0) and r(0,1) give
            // 1 × 1 − 0 × 0 = 1, so the method returns 1.
            float val = (float) (q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (float) (r.x - p.x);

            if (val > 0.0f)
                return (1);                // clockwise

            if (val < 0.0f)
                return (-1);              // counter-clockwise

            return (0);
        }

        public Vertex(float x, float y) {
            // Coordinates are rounded to whole numbers, so 2.5 becomes 3 and -2.5 becomes -2.
            super(Math.round(x), Math.round(y));
        }

        public PointF toPointF() {
            return new PointF(x, y);
        }

        @Override
        public int compareTo(Vertex vertex) {
            // Orders by y, then by x.
            if (this.y < vertex.y)
                return -1;
            else if (this.y > vertex.y)
                return 1;
            else {
                return Integer.compare(this.x, vertex.x);
            }
        }

        public static final Parcelable.Creator<Vertex> CREATOR = new Parcelable.Creator<Vertex>() {
            @Override
            public Vertex createFromParcel(Parcel in) {
                // Starts from (0,0) and fills x and y from the parcel through Point's
                // `readFromParcel`.
                Vertex result = new Vertex(0,0);
                result.readFromParcel(in);
                return result;
            }

            @Override
            public Vertex[] newArray(int size) {
                return new Vertex[size];
            }
        };
    }

    public static class AngleComparator implements Comparator<Point> {

        public final Point pivot;

        public AngleComparator(Point pivot) {
            this.pivot = pivot;
        }

        @Override
        public int compare(Point left, Point right) {
            if (left.equals(right))
                return 0;

            float c = polarAngle(left) - polarAngle(right);

            if (c > 0.0f) return 1;

            if (c < 0.0f) return -1;

            // Squared distances are computed as long values so the products cannot overflow int.
            // Equal angles then order nearer points first.
            long dxLeft = left.x - pivot.x;
            long dyLeft = left.y - pivot.y;
            long dxRight = right.x - pivot.x;
            long dyRight = right.y - pivot.y;
            c = dxLeft * dxLeft + dyLeft * dyLeft - (dxRight * dxRight + dyRight * dyRight);

            if (c > 0.0f) return 1;

            if (c < 0.0f) return -1;

            return 0;
        }

        public final float polarAngle(Point p) {

            int dx = p.x - pivot.x;
            int ax = Math.abs(dx);
            int dy = p.y - pivot.y;
            int ay = Math.abs(dy);
            float pAngle;

            if ((dx == 0) && (dy == 0)) {
                pAngle = 0.0f;
            }
            else {
                // Computes a pseudo-angle from `dy / (|dx| + |dy|)` instead of an arctangent. For
                // example, around pivot (0,0), point (1,1) gives 0.5 × 90 = 45, and point (-1,1)
                // gives (2 − 0.5) × 90 = 135.
                pAngle = ((float)dy) / ((float)(ax + ay));
            }

            if (dx < 0)
                pAngle = 2.0f - pAngle;
            else if (dy < 0)
                pAngle += 4.0f;

            pAngle *= 90.0f;

            return (pAngle);
        }
    }
}
