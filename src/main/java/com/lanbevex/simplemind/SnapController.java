/*
 * Adjusts a dragged point in the mind-map editor, either by aligning it with other nodes' edges or
 * centres (guide mode) or by rounding it to a grid. It also records up to two guide segments for
 * drawing. SnapEngine is one shared instance holding the settings, which persist in the
 * "Editor.SnapEngine" SharedPreferences. snapPoint decides the mode and findGuides runs an x pass
 * and then a y pass. Each controller reuses one PointF and two SnapGuide objects, so the returned
 * point and the guides are overwritten by the next call.
 */
package com.lanbevex.simplemind;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

import java.util.ArrayList;

public class SnapController {

    /**
     * Holds the snap settings that every controller reads through the shared instance.
     */
    public static class SnapEngine {

        /**
         * Created on the first getInstance call and reused after that.
         */
        public static SnapEngine instance;
        public int gridSize;
        /**
         * Cached as gridSize / 2 using integer division; snapValue uses it as the round-up
         * threshold.
         */
        public int halfGridSize;
        /**
         * Bit mask of the alignments described above findGuides; 0 turns guides off.
         */
        public int guideMode = 0;
        public boolean snapToGrid = false;

        public static SnapEngine getInstance() {
            if (instance == null) {
                instance = new SnapEngine();
            }
            return instance;
        }

        /**
         * Starts at a grid of 20, then lets any stored values replace it; this needs
         * MainApplication's context to be available.
         */
        public SnapEngine() {
            setGridSize(20);
            loadSettings();
        }

        public int getGuideMode() {
            return guideMode;
        }

        public int getGridSize() {
            return gridSize;
        }

        /**
         * Each stored value defaults to the current field, so a missing key keeps the default. The
         * grid size goes through setGridSize so stored values are clamped as well.
         */
        public final void loadSettings() {
            SharedPreferences prefs = MainApplication.getAppContext().getSharedPreferences("Editor.SnapEngine", Context.MODE_PRIVATE);
            guideMode = prefs.getInt("Snap.GuideLines", guideMode);
            snapToGrid = prefs.getBoolean("Snap.SnapToGrid", snapToGrid);
            setGridSize(prefs.getInt("Snap.GridSize", gridSize));
        }

        public void saveSettings() {
            SharedPreferences prefs = MainApplication.getAppContext().getSharedPreferences("Editor.SnapEngine", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("Snap.GuideLines", guideMode);
            edit.putBoolean("Snap.SnapToGrid", snapToGrid);
            edit.putInt("Snap.GridSize", gridSize);
            // apply() queues the write and returns without waiting for it.
            edit.apply();
        }

        public void setGuideMode(int mode) {
            this.guideMode = mode;
        }

        public void setGridSize(int gridSize) {
            // Clamped to 8..100, so 5 becomes 8 and 150 becomes 100; a size of 25 gives half 12.
            this.gridSize = Math.max(8, Math.min(100, gridSize));
            halfGridSize = this.gridSize / 2;
        }

        public void setSnapToGrid(boolean snapToGrid) {
            this.snapToGrid = snapToGrid;
        }

        public boolean isSnapToGrid() {
            return snapToGrid;
        }

        // rounds to the nearest multiple of the grid size
        public float snapValue(float value) {
            float result;
            int half = halfGridSize;
            // The remainder is taken from the absolute value, so negatives round the same way as
            // positives. With grid 20: 27 has remainder 7, below 10, so 27/20 = 1 gives 20. 33 has
            // remainder 13, so 1 + 1 gives 40. -33 gives -1 - 1, so -40. A remainder exactly equal
            // to half rounds away from zero, so 30 gives 40.
            int value1 = Math.round(value);
            int value2 = Math.round(Math.abs(value));
            int size = gridSize;
            value2 %= size;
            if (value2 < half) {
                // This is integer division, truncating toward zero, before the result is stored as
                // a float.
                result = value1 / size;
            } else {
                result = (value >= 0) ? (value1 / size) + 1 : (value1 / size) - 1;
            }
            return result * size;
        }

    }

    /**
     * A line segment from start to end, updated in place by findGuides.
     */
    public static class SnapGuide {

        public final PointF start = new PointF();
        public final PointF end = new PointF();

        public PointF getStart() {
            return start;
        }

        public PointF getEnd() {
            return end;
        }

    }

    public interface SnapEngineHolder {

        SnapController getSnapEngine();

    }

    public final PointF snapPoint = new PointF();
    /**
     * Every controller shares the same engine, so a settings change affects all of them at once.
     */
    public final SnapEngine engine = SnapEngine.getInstance();
    /**
     * Holds zero, one or two guides; when there are two, the x-alignment guide comes first.
     */
    public final ArrayList<SnapGuide> guides = new ArrayList<>();
    public final SnapGuide horizontalGuide = new SnapGuide();
    public final SnapGuide verticalGuide = new SnapGuide();

    public static SnapEngine getEngine() {
        return SnapEngine.getInstance();
    }

    public void clearGuides() {
        guides.clear();
    }

    public SnapGuide getGuide(int index) {
        return guides.get(index);
    }

    public int getGuideCount() {
        return guides.size();
    }

    /**
     * Nodes with a free layout skip snapping entirely. When guides are on, grid snapping is
     * applied per axis only where findGuides finds no guide.
     */
    public PointF snapPoint(MindMapEditor editor, final MindNode movingNode, float x, float y) {
        snapPoint.set(x, y);
        if (movingNode != null && movingNode.hasFreeLayout()) {
            return snapPoint;
        }
        if (engine.guideMode != 0) {
            findGuides(editor, movingNode, snapPoint);
        } else if (engine.snapToGrid) {
            snapPoint.set(engine.snapValue(x), engine.snapValue(y));
        }
        return snapPoint;
    }

    // guide mode bits: 1 left edge, 2 center x, 4 right edge, 8 top edge, 16 center y, 32 bottom edge
    public final void findGuides(MindMapEditor editor, final MindNode movingNode, PointF point) {
        // The 1e6 value is a sentinel for "no candidate yet". The separate limit of 1000 keeps
        // far-away nodes out of the search.
        float closestDistance = 1e6f;
        MindNode closestNode = null;
        int type = 2;
        guides.clear();
        // Mask 7 covers bits 1, 2 and 4, the x alignments. Candidates are ranked by vertical
        // distance, and the nearest node whose matching x feature lies within 8 units wins.
        // Anchors are treated as centres, so a left edge is anchor.x - size.x/2.
        if ((engine.guideMode & 7) != 0) {
            for (MindNode node: editor.getAllNodes()) {
                if (node != movingNode && node.isMovable()) {
                    float distance = Math.abs(node.getAnchor().y - point.y);
                    if (distance < closestDistance && distance < 1000) {
                        // The centre match is tried first and needs no moving node. The edge
                        // matches use movingNode's size, so they are only tried when it is
                        // non-null.
                        if ((engine.guideMode & 2) != 0 && Math.abs(node.getAnchor().x - point.x) < 8) {
                            closestDistance = distance;
                            closestNode = node;
                            type = 2;
                        } else if (movingNode != null) {
                            // Example: the other node has anchor.x 100 and width 40, so its left
                            // edge is 80. A moving node 60 wide at x 112 has its left edge at 82,
                            // within 8, so this match wins and point.x becomes 80 + 30 = 110.
                            if ((engine.guideMode & 1) != 0 && Math.abs(node.getAnchor().x - node.getSize().x / 2 - (point.x - movingNode.getSize().x / 2)) < 8) {
                                closestDistance = distance;
                                closestNode = node;
                                type = 1;
                            } else if ((engine.guideMode & 4) != 0 && Math.abs(node.getAnchor().x + node.getSize().x / 2 - (point.x + movingNode.getSize().x / 2)) < 8) {
                                closestDistance = distance;
                                closestNode = node;
                                type = 4;
                            }
                        }
                    }
                }
            }
        }
        // The recorded segment has a constant x at the matched feature. It runs from the dragged
        // point's y, taken before the y pass adjusts it, to the matched node's y.
        if (closestNode != null) {
            SnapGuide hGuide = horizontalGuide;
            guides.add(hGuide);
            hGuide.getStart().y = point.y;
            hGuide.getEnd().y = closestNode.getAnchor().y;
            switch (type) {
                case 1:
                    hGuide.getEnd().x = closestNode.getAnchor().x - closestNode.getSize().x / 2;
                    point.x = hGuide.getEnd().x + movingNode.getSize().x / 2;
                    break;
                case 4:
                    hGuide.getEnd().x = closestNode.getAnchor().x + closestNode.getSize().x / 2;
                    point.x = hGuide.getEnd().x - movingNode.getSize().x / 2;
                    break;
                case 2:
                    hGuide.getEnd().x = closestNode.getAnchor().x;
                    point.x = hGuide.getEnd().x;
                    break;
            }
            hGuide.getStart().x = hGuide.getEnd().x;
        } else if (engine.snapToGrid) {
            point.x = engine.snapValue(point.x);
        }
        // Resets the search for the y pass; type is only read again after a match sets it.
        closestDistance = 1e6f;
        closestNode = null;
        // Mask 0x38 covers bits 8, 16 and 32, the y alignments. Candidates are ranked by
        // horizontal distance from the already adjusted point.x.
        if ((engine.guideMode & 0x38) != 0) {
            for (MindNode node: editor.getAllNodes()) {
                if (node != movingNode && node.isMovable()) {
                    float distance = Math.abs(node.getAnchor().x - point.x);
                    if (distance < closestDistance  && distance < 1000) {
                        if ((engine.guideMode & 0x10) != 0 && Math.abs(node.getAnchor().y - point.y) < 8) {
                            closestDistance = distance;
                            closestNode = node;
                            type = 16;
                        } else if (movingNode != null) {
                            if ((engine.guideMode & 8) != 0 && Math.abs(node.getAnchor().y - node.getSize().y / 2 - (point.y - movingNode.getSize().y / 2)) < 8) {
                                closestDistance = distance;
                                closestNode = node;
                                type = 8;
                            } else if ((engine.guideMode & 0x20) != 0 && Math.abs(node.getAnchor().y + node.getSize().y / 2 - (point.y + movingNode.getSize().y / 2)) < 8) {
                                closestDistance = distance;
                                closestNode = node;
                                type = 32;
                            }
                        }
                    }
                }
            }
        }
        // This segment has a constant y and runs from the adjusted point.x to the matched node's
        // x.
        if (closestNode != null) {
            SnapGuide vGuide = verticalGuide;
            guides.add(vGuide);
            vGuide.getStart().x = point.x;
            vGuide.getEnd().x = closestNode.getAnchor().x;
            switch (type) {
                case 8:
                    vGuide.getEnd().y = closestNode.getAnchor().y - closestNode.getSize().y / 2;
                    point.y = vGuide.getEnd().y + movingNode.getSize().y / 2;
                    break;
                case 32:
                    vGuide.getEnd().y = closestNode.getAnchor().y + closestNode.getSize().y / 2;
                    point.y = vGuide.getEnd().y - movingNode.getSize().y / 2;
                    break;
                case 16:
                    vGuide.getEnd().y = closestNode.getAnchor().y;
                    point.y = vGuide.getEnd().y;
                    break;
            }
            vGuide.getStart().y = vGuide.getEnd().y;
        } else if (engine.snapToGrid) {
            point.y = engine.snapValue(point.y);
        }
    }

}
