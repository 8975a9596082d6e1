/*
 * Checks OutlinePolygon's convex hull. Rectangle corners and margin-grown points are collected,
 * and convexHull returns only the outer vertices, dropping inner and collinear points. The same
 * result is also kept in the hull field. Input that collapses to one point gives an empty hull
 * rather than a degenerate one.
 */
package com.lanbevex.simplemind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;

/** The group hull: the convex outline around the topics of a node group. */
public class OutlinePolygonTest {

    @Test
    public void hullKeepsOuterCornersAndDropsInnerPoints() {
        OutlinePolygon outline = new OutlinePolygon();
        outline.setMargin(0);
        outline.addRectCorners(new RectF(0, 0, 100, 50));
        outline.addPointWithMargin(50, 25);   // inside
        outline.addPointWithMargin(50, 0);    // on an edge: collinear, dropped
        ArrayList<OutlinePolygon.Vertex> hull = outline.convexHull();
        // Only the four corners of the 100 by 50 rectangle remain.
        assertEquals(4, hull.size());
        assertTrue(hull.contains(new OutlinePolygon.Vertex(0, 0)));
        assertTrue(hull.contains(new OutlinePolygon.Vertex(100, 50)));
        assertFalse(hull.contains(new OutlinePolygon.Vertex(50, 25)));
    }

    @Test
    public void marginGrowsTheHullAndDegenerateInputGivesNone() {
        OutlinePolygon outline = new OutlinePolygon();
        outline.setMargin(4);
        outline.addPointWithMargin(10, 10);
        // A margin of 4 around (10, 10) gives corners from (6, 6) to (14, 14).
        assertTrue(outline.convexHull().contains(new OutlinePolygon.Vertex(6, 6)));
        // The hull field holds the vertices from the last convexHull call.
        assertTrue(outline.hull.contains(new OutlinePolygon.Vertex(14, 14)));

        OutlinePolygon same = new OutlinePolygon();
        same.setMargin(0);
        same.addPointWithMargin(3, 3);
        // A single point with zero margin gives no hull at all, not a one-vertex one.
        assertEquals(0, same.convexHull().size());
    }
}
