/*
 * Walks the visible nodes depth-first from each root and stores a color for each in node.pending.
 * Outlined nodes inherit nothing; every other node takes its parent's color. Each outlined node
 * opens a polygon on pathStack that collects the corners of nodes, items and connectors beneath
 * it. When the node finishes, the polygon's convex hull and colors are pushed to resultStack and
 * the hull points are added to the enclosing outline. All this traversal state lives in fields
 * that computeColors resets on each call.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Stack;

import unnamed.ColorMath;
import unnamed.ContentItem;

public class TopicColorizer {

	public OutlinePolygon currentPath;
	public Stack<OutlinePolygon> pathStack;
	public Stack<LinePoints> resultStack;
	public float brightness;
	public int baseColor;

	public Stack<LinePoints> computeColors(MindMapEditor editor) {
		// baseColor and its brightness are used by shadeColor as the fallback color and the target
		// brightness.
		baseColor = editor.getSecondaryStack().getFontSize();
		brightness = ColorMath.getBrightness(baseColor);
		resultStack = new Stack<>();
		pathStack = new Stack<>();

		ArrayList<MindNode> roots = editor.getRootNodes();
		for(MindNode node : roots) {
			assignColors(node, 0);
		}

		return resultStack;
	}

	public final void assignColors(MindNode node, int parentColor) {
		if (!node.isVisibleFlag)
			return;

		int color;
		boolean hasOutline = node.hasOutline();
		if (hasOutline) {
			currentPath = new OutlinePolygon();
			pathStack.push(currentPath);
			color = baseColorOf(node);
		} else {
			color = parentColor;
		}

		node.pending = color;

		// Geometry goes to the innermost open outline, so nodes without their own outline still
		// enlarge their ancestor's polygon.
		if (currentPath != null) {
			currentPath.addRectCorners(node.getBounds());

			if (node.hasItems()) {
				ArrayList<ContentItem> items = node.getItems();
				for(ContentItem item : items) {
					currentPath.addRectCorners(item.getBounds());
				}
			}
		}

		// Children of a rolled-up node are neither visited nor colored.
		if (!node.isRollUp() && node.getChildCount() > 0) {
			ArrayList<MindNode> children = node.getChildren();
			for (MindNode child : children) {
				if (currentPath != null) {
					ParentRelationItem connector = child.getConnectors();
					if (connector.hasItems() && child.isVisibleFlag) {
						ArrayList<ContentItem> items = connector.getItems();
						for(ContentItem item : items) {
							currentPath.addRectCorners(item.getBounds());
						}
					}

					if (child.isHiddenByParent()) {
						currentPath.addPoint(connector.getHandles().startAnchor);
					}

					if (child.getStyle().getShape() == 5) {
						currentPath.addPoint(connector.getHandles().endAnchor);
					}
				}
				assignColors(child, color);
			}
		}

		if (hasOutline && currentPath != null && node.getStyle().getShape() == 5) {
			currentPath.toBoundingBox();
		}

		// Because inner outlines finish first, resultStack holds nested outlines before the
		// outlines that enclose them.
		if (hasOutline) {
			LinePoints placer = new LinePoints();
			resultStack.push(placer);
			placer.setPoints(currentPath.convexHull());
			placer.endIndex = node.pending;
			placer.startIndex = ColorMath.fillColorFor(placer.endIndex);

			// After closing this outline, the enclosing outline absorbs its hull points with a
			// margin, so the outer polygon contains the inner one.
			pathStack.pop();
			if (pathStack.isEmpty()) {
				currentPath = null;
			} else {
				currentPath = pathStack.peek();

				PointF[] hull = placer.getPoints();
				for (PointF vertex : hull) {
					currentPath.addPointWithMargin(vertex.x, vertex.y);
				}
			}
		}
	}

	public final int baseColorOf(MindNode node) {
		MindNode.OutlineStyle style = node.getOutline();
		if (style != null && style.dashed) {
			return style.width;
		}

		int fillColor = node.getFillColor();
		// The count of visible nodes in the subtree sets how strongly shadeColor darkens or
		// lightens the color.
		int level = node.countVisibleSubtree();

		return shadeColor(fillColor, level);
	}

	/**
	 * Hue and saturation come from the color, but the value comes from baseColor's brightness. For
	 * bright bases, V = brightness·0.95^n; for example, 0.8 with n=3 gives about 0.686. For dark
	 * bases, V = br + 0.1·(1−br) + (1−0.9^n)·0.9·(1−br); for example, 0.1 with n=2 gives 0.3439.
	 * Any n ≤ 1 behaves like n = 1.
	 */
	public final int shadeColor(int color, int n){
		if (color == 0 || color == DeferredFlags.transparent) {
			color = baseColor;
		}

		float[] hsv = new float[3];
		ColorMath.colorToHsv(color, hsv);

		if (brightness >= 0.2f) {
			float b0 = 0.95f;
			float b = b0;
			for(int i = 1; i < n; i += 1) {
				b = b * b0;
			}
			hsv[2] = brightness * b;
		} else {
			float b1 = 0.9f;
			float b = b1;
			float grow = 1.f - brightness;
			for (int i = 1; i < n; i += 1) {
				b = b * b1;
			}

			hsv[2] = brightness + (0.1f * grow + (1.0f - b) * 0.9f * grow);
		}

		return ColorMath.hsvToColor(hsv);
	}


}
