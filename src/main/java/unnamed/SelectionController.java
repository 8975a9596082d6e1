/*
 * Keeps the lasso in two forms: points, which the hit test walks, and selectionPath, which the
 * view draws. begin resets both and starts them, and extendTo appends to both only while active.
 * finish tests every node against the polygon and then clears. The selection changes in finish are
 * wrapped in beginBatch and endBatch.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindMapEditorView;
import com.lanbevex.simplemind.MindNode;

import java.util.ArrayList;

/**
 * The lasso: a long press begins it, moves extend its outline, and on release the visible nodes
 * whose centre lies inside the outline are selected (added to the selection when asked).
 */
public class SelectionController {
    public final MindMapEditorView view;
    public final Path selectionPath = new Path();
    public final ArrayList<PointF> points = new ArrayList<>();
    public boolean active;
    public boolean addToSelection;

    public SelectionController(MindMapEditorView view) {
        this.view = view;
    }

    public void begin(PointF point, boolean addToSelection) {
        clear();
        this.active = true;
        this.addToSelection = addToSelection;
        points.add(point);
        selectionPath.moveTo(point.x, point.y);
        view.invalidate();
    }

    public void extendTo(PointF point) {
        if (active) {
            points.add(point);
            selectionPath.lineTo(point.x, point.y);
            view.invalidate();
        }
    }

    public void finish() {
        if (isSelecting()) {
            MindMapEditor map = view.getMapEditor();
            map.beginBatch();
            // Without addToSelection the old selection is dropped first; nodes already selected
            // are skipped, so toggleSelection only ever adds nodes.
            if (!addToSelection) {
                map.setSelectedItem(null);
            }
            for (MindNode node : map.getAllNodes()) {
                RectF bounds = node.getBounds();
                if (node.isMovable() && !node.inSelection && contains(bounds.centerX(), bounds.centerY())) {
                    map.toggleSelection(node, false);
                }
            }
            map.endBatch();
        }
        clear();
    }

    public void clear() {
        // Redraws only when a lasso was shown, so clearing an idle controller costs nothing.
        boolean wasActive = active;
        active = false;
        points.clear();
        selectionPath.reset();
        if (wasActive) {
            view.invalidate();
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * True once the outline has grown past its starting point.
     */
    public boolean isSelecting() {
        return active && points.size() > 1;
    }

    public Path getSelectionPath() {
        return selectionPath;
    }

    /**
     * Even-odd test of the point against the closed outline.
     */
    public final boolean contains(float x, float y) {
        boolean inside = false;
        // j trails i by one and starts at the last point, so the closing edge from the last point
        // back to the first is tested too. The y test makes sure the edge spans y, so b.y - a.y is
        // never zero. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the
        // edge at x=10 crosses right of x=5, so inside flips once and the result is true.
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
