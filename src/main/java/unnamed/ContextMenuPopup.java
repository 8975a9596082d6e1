/*
 * Context menu for a tree topic, shown next to an anchor view. The constructor adds actions based
 * on whether the hosting activity is read-only and whether the topic is a leaf, builds the content
 * view and shows a PopupWindow. Choosing an item runs dismiss, which closes the window, hands this
 * popup to the activity through handleObject and drops the activity and topic references, so later
 * calls do nothing. The activity must implement ItemActionListener, or the casts throw
 * ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ContextMenuPopup extends BasePopup implements PopupWindow.OnDismissListener {
    public TreeNode selectedTopic;
    public PopupWindow popupWindow;

    @Override
    public void onDismiss() {
        this.dismiss();
    }

    @Override
    public void onItemSelected(int itemIndex) {
        if (this.activity != null) {
            ItemActionListener listener = (ItemActionListener)this.activity;
            // The topic is saved before dismiss clears selectedTopic, so the listener still
            // receives it.
            TreeNode topic = this.selectedTopic;
            this.dismiss();
            listener.onItemChanged(itemIndex, topic);
        }
    }

    public ContextMenuPopup(View anchorView, TreeNode selectedTopic) {
        super((Activity)anchorView.getContext());
        this.selectedTopic = selectedTopic;
        boolean isReadOnly = ((ItemActionListener)this.activity).isReadOnly();
        // A null topic counts as not a leaf.
        boolean isLeaf = this.selectedTopic != null && !this.selectedTopic.isExpandable();
        // Rename is always offered. Details are offered only when editable, and pick and duplicate
        // only when editable and the topic is a leaf.
        this.addAction(AlignmentIds.generalItemIcon, ViewIds.rename_item, ResourceIds.generalItemTitle, true);
        if (!isReadOnly) {
            this.addAction(AlignmentIds.editItemIcon, ViewIds.details_item, ResourceIds.editItemTitle, true);
            if (isLeaf) {
                this.addAction(AlignmentIds.leafItemIcon, ViewIds.pick_item, ResourceIds.leafItemTitle, true);
                this.addAction(AlignmentIds.leafExtraItemIcon, ViewIds.duplicate_item, ResourceIds.leafExtraItemTitle, true);
            }
        }
        // Delete is offered when editable, and also on a leaf in read-only mode.
        if (!isReadOnly || isLeaf) {
            this.addAction(AlignmentIds.optionalItemIcon, ViewIds.delete_item, ResourceIds.optionalItemTitle, true);
        }
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        Point screenSize = ScreenUtils.getScreenSize(this.activity);
        boolean isRtl = anchorView.getLayoutDirection() == 1;
        // In right-to-left layout the content view gets the distance from the anchor's left edge
        // to the screen's right edge, instead of the distance from the screen's left edge.
        View root = this.createContentView(isRtl ? screenSize.x - anchorLocation[0] : anchorLocation[0]);
        int anchorHeight = anchorView.getHeight();
        // Example: height 300 and an anchor 100 high give -200.
        int verticalOffset = -(this.height + anchorHeight) / 2;
        // The horizontal shift is one popup width, and its sign flips with layout direction.
        int horizontalOffset = isRtl ? this.width : -this.width;
        // The true flag makes the window focusable.
        this.popupWindow = new PopupWindow(root, this.width, this.height, true);
        this.popupWindow.setOnDismissListener(this);
        this.popupWindow.showAsDropDown(anchorView, horizontalOffset, verticalOffset);
    }

    /**
     * Each step runs at most once, since the reference it uses is cleared afterwards.
     */
    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
        if (this.activity != null) {
            ((ItemActionListener)this.activity).handleObject(this);
            this.activity = null;
        }
        this.selectedTopic = null;
    }
}
