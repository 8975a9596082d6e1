/*
 * Plane geometry helpers on PointF, with angles in radians.
 */
package unnamed;

import android.graphics.PointF;

public class PointMath {

	/**
	 * Writes into result instead of allocating, and result may be source itself because the source
	 * is copied first.
	 */
	public static void offsetByPolar(PointF source, float angle, float distance, PointF result) {
		result.set(source);
		result.x += (float)(distance * Math.cos(angle));
		result.y += (float)(distance * Math.sin(angle));
	}

	/**
	 * Gives the direction from p1 to p2 in the range -π/2 to 3π/2: atan covers -π/2 to π/2 and a
	 * negative dx adds π, so an offset of (-1, 1) gives -π/4 + π = 3π/4. Equal points give -π/2.
	 */
	public static float angleBetween(PointF p1, PointF p2) {
		float result;
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		if (dx == 0f)
			return (dy > 0) ? (float)Math.PI / 2f : -(float)Math.PI / 2f;
		result = (float)Math.atan(dy / dx);
		if (dx < 0)
			result += (float)Math.PI;
		return result;
	}

	public static float distance(PointF p1, PointF p2)
	{
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Skips the square root, which suits comparing distances.
	 */
	public static float distanceSquared(PointF p1, PointF p2)
	{
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return dx * dx + dy * dy;
	}

}
