package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Outlines of the topic shapes that Path has no call for, each fitted to the given bounds.
 */
public class RoundedShapes {

    /**
     * A rectangle whose corners are cut off at 45 degrees, by size (at most half a side).
     */
    public static void addChamfered(Path path, RectF bounds, float size) {
        float c = Math.min(size, Math.min(bounds.width(), bounds.height()) / 2);
        path.moveTo(bounds.left + c, bounds.top);
        path.lineTo(bounds.right - c, bounds.top);
        path.lineTo(bounds.right, bounds.top + c);
        path.lineTo(bounds.right, bounds.bottom - c);
        path.lineTo(bounds.right - c, bounds.bottom);
        path.lineTo(bounds.left + c, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom - c);
        path.lineTo(bounds.left, bounds.top + c);
        path.close();
    }

    public static void addDiamond(Path path, RectF bounds) {
        path.moveTo(bounds.left, bounds.centerY());
        path.lineTo(bounds.centerX(), bounds.top);
        path.lineTo(bounds.right, bounds.centerY());
        path.lineTo(bounds.centerX(), bounds.bottom);
        path.close();
    }

    /**
     * A five-pointed star, one point up, its outer points on the ellipse of the bounds and its
     * inner points at 40% of that.
     */
    public static void addStar(Path path, RectF bounds) {
        float rx = bounds.width() / 2, ry = bounds.height() / 2;
        for (int i = 0; i < 10; ++i) {
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            float f = (i % 2 == 0) ? 1.0f : 0.4f;
            float x = bounds.centerX() + (float) Math.cos(angle) * rx * f;
            float y = bounds.centerY() + (float) Math.sin(angle) * ry * f;
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        path.close();
    }

    /**
     * The x of the star's top point, where the outline meets the top of the bounds.
     */
    public static float starCenterX(RectF bounds) {
        return bounds.centerX();
    }

    /**
     * A speech bubble: a rectangle with corners of the given radius and a tail below its left
     * part, reaching one radius under the bounds.
     */
    public static void addCallout(Path path, RectF bounds, float radius) {
        float r = Math.min(radius, Math.min(bounds.width(), bounds.height()) / 2);
        path.addRoundRect(bounds, r, r, Path.Direction.CCW);
        float x = bounds.left + Math.max(r, bounds.width() / 5);
        path.moveTo(x, bounds.bottom);
        path.lineTo(x - r / 2, bounds.bottom + r);
        path.lineTo(x + r, bounds.bottom);
        path.close();
    }

    /**
     * A box whose left end is a point as deep as the given radius.
     */
    public static void addArrowLeft(Path path, RectF bounds, float radius) {
        float d = Math.min(radius, bounds.width() / 2);
        path.moveTo(bounds.left, bounds.centerY());
        path.lineTo(bounds.left + d, bounds.top);
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left + d, bounds.bottom);
        path.close();
    }

    /**
     * A box whose right end is a point as deep as the given radius.
     */
    public static void addArrowRight(Path path, RectF bounds, float radius) {
        float d = Math.min(radius, bounds.width() / 2);
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right - d, bounds.top);
        path.lineTo(bounds.right, bounds.centerY());
        path.lineTo(bounds.right - d, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();
    }
}
