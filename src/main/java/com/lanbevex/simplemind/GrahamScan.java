package com.lanbevex.simplemind;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds a convex hull around everything added. Input points accumulate across calls, and
 * computeHull resets only the hull list.
 */
public class GrahamScan
{
	private ArrayList hullPoints = new ArrayList();
	private ArrayList inputPoints = new ArrayList();
	
	private GrahamPoint popHull()
	{
		int last = hullPoints.size() - 1;
		GrahamPoint top = null;
		if (last >= 0)
		{
			top = (GrahamPoint) hullPoints.remove(last);
		}
		return top;
	}
	private void pushHull(GrahamPoint p)
	{
		hullPoints.add(p);
	}
	
	private void logPoints(GrahamPoint[] points)
	{
		for (GrahamPoint p : points)
			Log.d("Editor", String.format("X=%d  Y=%d", p.x, p.y));
	}
	
	private GrahamPoint peekHull()
	{
		int last = hullPoints.size() - 1;
		GrahamPoint top = null;
		if (last >= 0)
		{
			top = (GrahamPoint) hullPoints.get(last);
		}
		return top;
	}
	
	public ArrayList computeHull(boolean logPoints)
	{
		hullPoints.clear();

        int n = inputPoints.size();
        // Fewer than three points give an empty list. The returned list is the same instance that
        // the next computeHull call clears and refills.
        if (n <= 2)
            return hullPoints;

        // Make a point array
        GrahamPoint[] all = new GrahamPoint[n];
        for (int i = 0; i < n; i++)
            all[i] = (GrahamPoint) inputPoints.get(i);

        // Find the lowest Y value.
        int best_y = all[0].y;
        int best_pt = 0;
        for (int i = 1; i < n; i++)
        {
            if (all[i].y < best_y)
            {
                best_y = all[i].y;
                best_pt = i;
            }
        }

        // If ties, use the smallest X value.
        int best_x = all[best_pt].x;
        for (int i = 0; i < n; i++)
        {
            // Among points sharing the lowest y, the smallest x wins, so the anchor is the
            // bottom-left extreme.
            if ((all[i].y == best_y) && (all[i].x < best_x))
            {
                best_x = all[i].x;
                best_pt = i;
            }
        }

        // Swap the best point into position 0.
        GrahamPoint temp = all[0];
        all[0] = all[best_pt];
        all[best_pt] = temp;

        // Sort by polar angle.
        Arrays.sort(all, 1, n, new OutlinePolygon.AngleComparator(all[0]));

        if (logPoints)
        	logPoints(all);
        
        // Start the hull with point 0.
        pushHull(all[0]);

        // Get the index of a second
        // point in the convex hull.
        int i = 1;
        // Points identical to the anchor are skipped. If every point coincides with it, no hull
        // exists and the empty list is returned.
        while (true)
        {
        	if (i == n)
        	{
        		hullPoints.clear();
        		return hullPoints;
        	}
            else if (all[0].equals(all[i]))
            	i++;
            else
            	break;
        }

        // Get the index of a third
        // point in the convex hull.
        int j = i + 1;
        // See if points 0, i, and j are collinear.
        while (j < n && GrahamPoint.orientation(all[0], all[i], all[j]) == 0)
            j++;

        // Push the second point in the convex hull onto the hull.
        pushHull(all[j - 1]);
        boolean formsLine = false;

        // Scan the remaining points in angular order around point 0.
        for (int k = j; k < n; k++)
        {
            // Pop back until they form a strictly convex chain.
          GrahamPoint second = popHull();
          if (second == null)
          {
        	  formsLine = true;
        	  break;
          }
            
          while (true)
          {
              // A result of zero or below means a collinear or clockwise turn, so the middle point
              // is dropped. Only strictly positive cross products survive.
              if (0 >= GrahamPoint.orientation( peekHull(), second, all[k]))
              {
                second = popHull();
                if (second == null)
                {
              	  formsLine = true;
              	  break;
                }
              }
              else
            	  break;
            }
          if (formsLine)
        	  break;

          // Push the current point onto the hull.
          pushHull(second);
          pushHull(all[k]);
        }
        
        // Return the points remaining in the stack.

        if (formsLine)
        {
    	  // The stack ran empty, so there is no hull.
        	hullPoints.clear();
    		return hullPoints;
        }
        
        return hullPoints;
	}

	public void addPointArea(float x, float y)
	{
		// Each point becomes the corners of an 8 by 8 square. For example, (10,20) gives (6,16),
		// (6,24), (14,16) and (14,24), so the hull keeps a margin of 4.
		GrahamPoint p1 = new GrahamPoint(x - 4, y - 4);
		GrahamPoint p2 = new GrahamPoint(x - 4, y + 4);
		GrahamPoint p3 = new GrahamPoint(x + 4, y - 4);
		GrahamPoint p4 = new GrahamPoint(x + 4, y + 4);
		inputPoints.add(p1);
		inputPoints.add(p2);
		inputPoints.add(p3);
		inputPoints.add(p4);
	}
	
	public void addPoint(PointF point)
	{
		addPointArea(point.x, point.y);
	}
	
	public void addRect(RectF r)
	{
		// The rectangle is widened by 4 on every side, matching the margin used for single points.
		GrahamPoint p1 = new GrahamPoint(r.left - 4, r.top - 4);
		GrahamPoint p2 = new GrahamPoint(r.left - 4, r.bottom + 4);
		GrahamPoint p3 = new GrahamPoint(r.right + 4, r.top - 4);
		GrahamPoint p4 = new GrahamPoint(r.right + 4, r.bottom + 4);
		inputPoints.add(p1);
		inputPoints.add(p2);
		inputPoints.add(p3);
		inputPoints.add(p4);
	}

	static class GrahamPoint extends Point implements Comparable
	{
		public GrahamPoint(float x, float y)
		{
			// Coordinates are rounded to int, so 2.5f becomes 3 and all hull tests use whole
			// numbers.
			super(Math.round(x), Math.round(y));
		}

		// return 1 if the cross product is positive
		// return -1 if the cross product is negative
		// return 0 if the cross product is zero
		static int orientation(Point p1, Point p2, Point p3)
		{
			float dx1, dx2, dy1, dy2;
			dx1 = p2.x - p1.x;
			dy1 = p2.y - p1.y;
			dx2 = p3.x - p1.x;
			dy2 = p3.y - p1.y;

			// return sign of cross product
			float crossprod = dx1 * dy2 - dx2 * dy1;
			// For p1=(0,0), p2=(1,0), p3=(0,1): 1*1 - 0*0 = 1, so the result is 1.
			return crossprod > 0 ? 1 : crossprod < 0 ? -1 : 0;
		}
		public int compareToPoint(GrahamPoint pt)
		{
		    // Orders by y first, then x, so (5,1) sorts before (0,2).
		    return (y >= pt.y ?
		            (y > pt.y ? 1 : (x >= pt.x ? (x > pt.x ? 1 : 0) : -1))
		            : -1);
		}
		public int compareTo(Object object)
		{
			return compareToPoint((GrahamPoint) object);
		}
	}
}
