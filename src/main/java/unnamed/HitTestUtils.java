/*
 * Tests whether a point lies inside a diamond, an ellipse or a polygon. The diamond test turns its
 * rectangle into a four-vertex polygon and reuses the ray-casting polygon test.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

public class HitTestUtils {
    public static boolean isInsideDiamond(RectF rect, PointF point) {
        float midX = rect.centerX();
        float midY = rect.centerY();
        PointF[] vertices = new PointF[4];
        // Vertices run left, top, right, bottom midpoint, so consecutive entries form the
        // diamond's edges.
        vertices[0] = new PointF(rect.left, midY);
        vertices[1] = new PointF(midX, rect.top);
        vertices[2] = new PointF(rect.right, midY);
        vertices[3] = new PointF(midX, rect.bottom);
        return isInsidePolygon(vertices, point);
    }

    public static boolean isInsideEllipse(RectF bounds, PointF point) {
        // RectF.contains rejects points on the right or bottom edge and any empty rectangle.
        if (!bounds.contains(point.x, point.y))
            return false;

        float halfWidth = bounds.width() / 2;
        float halfHeight = bounds.height() / 2;
        if ((halfWidth == 0) || (halfHeight == 0))
            return false;
        float deltaX = point.x - bounds.centerX();
        float deltaY = point.y - bounds.centerY();
        // Normalised ellipse equation; for bounds 0,0,100,50 and point (75,25), deltaX 25 over
        // halfWidth 50 gives 0.25, which is at most 1, so the point is inside.
        return (((deltaX * deltaX) / (halfWidth * halfWidth)) + ((deltaY * deltaY) / (halfHeight * halfHeight))) <= 1.0f;
    }

    // Even-odd ray casting test: toggles on every edge crossed by a horizontal ray from the point
    public static boolean isInsidePolygon(PointF[] vertices, PointF point) {
        if (vertices.length < 3)
            return false;
        boolean c = false;
        for (int i = 0; i < vertices.length; ++i) {
            PointF p1 = vertices[i];
            PointF p2 = vertices[(i < (vertices.length - 1)) ? i + 1 : 0];
            // The crossing test needs p1.y and p2.y on opposite sides of point.y, so horizontal
            // edges are skipped and the division never has a zero divisor.
            if ((((p1.y < point.y) && (p2.y >= point.y)) ||
                    ((p2.y < point.y) && (p1.y >= point.y))) &&
                    (point.x < (p1.x + (point.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y))))
                c = !c;
        }
        return c;
    }
}
