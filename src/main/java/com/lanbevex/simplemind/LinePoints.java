/*
 * Holds the polyline points of a line, converted from polygon vertices, and answers whether a
 * point lies inside the polygon they form. An empty list reports a shared empty point as both its
 * first and its last point.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

import java.util.ArrayList;

import unnamed.HitTestUtils;

public class LinePoints {
    /**
     * One instance is shared by every empty LinePoints, so changing its coordinates changes what
     * all of them return.
     */
    public static final PointF EMPTY_POINT = new PointF();
    public float curvature = 0.5f;
    public PointF[] points;
    public int mode;
    public int startIndex;
    public int endIndex;

    public LinePoints() {
        points = new PointF[0];
        mode = 0;
    }

    public void setPoints(ArrayList<OutlinePolygon.Vertex> newPoints) {
        points = new PointF[newPoints.size()];
        for (int i = 0; i < points.length; ++i)
            points[i] = newPoints.get(i).toPointF();
    }

    public PointF getFirstPoint() {
        return (points.length > 0) ? points[0] : EMPTY_POINT;
    }

    public PointF getLastPoint() {
        return (points.length > 0) ? points[points.length - 1] : EMPTY_POINT;
    }

    public PointF[] getPoints() {
        return points;
    }

    public boolean containsPoint(PointF point) {
        return HitTestUtils.isInsidePolygon(points, point);
    }
}
