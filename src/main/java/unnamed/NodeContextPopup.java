/*
 * Shows a focusable popup of commands centered above the map's primary selected node. The
 * constructor builds the content, scrolls the map when the popup would cross the top safe-area
 * margin, clamps the position inside the view and registers the popup with the map's popup
 * controller. Choosing an item dismisses the popup and forwards the action ID to the editor
 * activity. The window's dismiss callback also leads to dismiss, which drops the references to the
 * window, the map view and the activity.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.lanbevex.simplemind.DesignElement;
import com.lanbevex.simplemind.MindMapEditorActivity;
import com.lanbevex.simplemind.MindMapEditorView;

public class NodeContextPopup extends BasePopup implements PopupWindow.OnDismissListener {

    public NodeContextPopup(MindMapEditorView mapView) {
        super(mapView.getActivity());
        this.mapView = mapView;

        var node = mapView.getMindMap().getPrimarySelection();
        // With no showable selection the constructor returns before registering or creating any
        // window, leaving popupWindow null.
        if (!canShowFor(node)) {
            return;
        }

        this.mapView.getPopupController().addPopup(this);

        createContent();
        var contentView = createContentView(0);

        var nodeRect = getNodeRect(node);
        // Scroll so that the popup above the node stays below the top margin
        var scrollY = Math.min(0, Math.round(this.mapView.toViewCoords(nodeRect.left, nodeRect.top).y) - (height + 8 + this.mapView.getSafeAreaMarginTop()));
        // Example: node top at view y 100, popup height 120 and safe margin 24 give 100 - (120 + 8
        // + 24) = -52, so the map scrolls by -52. A result of zero or more means no scroll.
        if (scrollY < 0) {
            this.mapView.scrollBy(0, scrollY);
        }

        // Recomputed after the scroll because the node's view coordinates change with it.
        var topLeft = this.mapView.toViewCoords(nodeRect.left, nodeRect.top);
        var bottomRight = this.mapView.toViewCoords(nodeRect.right, nodeRect.bottom);
        var toolbarPos = new Point();
        int viewPos[] = new int[2];
        mapView.getLocationOnScreen(viewPos);
        // Centered on the node and placed 4 pixels above its top edge. For example, a node
        // spanning x 200..400 with a popup width of 300 gives x = 300 - 150 = 150.
        toolbarPos.x = Math.round((bottomRight.x + topLeft.x) / 2) - width / 2;
        toolbarPos.y = Math.round(topLeft.y) - 4 - height;
        // Keep the popup inside the view
        if (toolbarPos.x < 0) {
            toolbarPos.x = 0;
        } else if (toolbarPos.x + width > this.mapView.getWidth()) {
            toolbarPos.x = this.mapView.getWidth() - width;
        }

        if (toolbarPos.y < 0) {
            toolbarPos.y = 0;
        } else if (toolbarPos.y + height > this.mapView.getHeight()) {
            toolbarPos.y = this.mapView.getHeight() - height;
        }

        // In multi-window mode, add the view's offset from the top of the window.
        if (this.mapView.getActivity().isInMultiWindowMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final var wm = mapView.getActivity().getWindowManager();
            final var windowTop = wm.getCurrentWindowMetrics().getBounds().top;
            final var viewTop = viewPos[1];
            toolbarPos.y += viewTop - windowTop;
        }

        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(mapView, Gravity.NO_GRAVITY, toolbarPos.x, toolbarPos.y);
    }

    @Override
    public void onItemSelected(int actionID) {
        if (mapView != null) {
            // The activity is read before dismiss, because dismiss clears mapView.
            var activity = (MindMapEditorActivity) mapView.getContext();
            dismiss();
            activity.onCommandSelected(actionID);
        }
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (mapView != null) {
            mapView.getPopupController().removePopup(this);
            mapView = null;
        }
        activity = null;
    }

    public RectF getNodeRect(DesignElement node) {
        return node.getBounds();
    }

    public boolean canShowFor(DesignElement node) {
        throw null;
    }

    public void createContent() {
        throw null;
    }

    public MindMapEditorView mapView;
    public PopupWindow popupWindow;

    @Override
    public void onDismiss() {
        dismiss();
    }
}
