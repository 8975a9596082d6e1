/*
 * List adapter that shows folder topics as an indented flat tree. The constructor fills items by a
 * pre-order walk from the document store's root folder, keeping only expandable children and
 * leaving out rootTopic along with everything under it. getView then shows each item's single-line
 * text beside a folder icon, indented by its depth. Item ids are positions, so they change
 * whenever the list does.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.FolderNode;
import com.lanbevex.simplemind.ListViewDraggableCell;

import java.util.ArrayList;
import java.util.Iterator;

public class TopicTreeAdapter extends BaseAdapter {
    public final FolderNode rootTopic;
    public final Context context;
    public final boolean rtl;
    public final int indentPx;
    public final ArrayList<TreeNode> items;

    /**
     * Skips children that are not expandable, and skips the rootTopic child together with its
     * whole subtree; expandable children are cast to FolderNode to recurse. A root with folders A
     * and B, where B is rootTopic and A holds folder C, gives root, A, C.
     */
    public final void addDescendants(FolderNode topicNode) {
        Iterator it = topicNode.getChildren().iterator();
        while (true) {
            TreeNode next;
            // The nested do-while loops move past rejected children, and the method returns once
            // the iterator is exhausted.
            do {
                do {
                    if (!it.hasNext()) {
                        return;
                    }

                    next = (TreeNode) it.next();
                } while (!next.isExpandable());
            } while (next == this.rootTopic);

            this.items.add(next);
            this.addDescendants((FolderNode) next);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public final void addCurrentTopic() {
        FolderNode rootNode = DocumentStore.getInstance().getRootFolder();
        // When the store's root is rootTopic itself, the list stays empty.
        if (rootNode != this.rootTopic) {
            this.items.add(rootNode);
            this.addDescendants(rootNode);
        }
    }

    public TopicTreeAdapter(Context context, FolderNode rootTopic) {
        // Layout direction 1 is right-to-left; rtl decides which side of the icon gets the indent.
        this.rtl = context.getResources().getConfiguration().getLayoutDirection() == 1;
        this.rootTopic = rootTopic;
        this.context = context;
        // Indent per depth level, in pixels.
        this.indentPx = context.getResources().getDimensionPixelSize(DimenIds.treeIndent);
        this.items = new ArrayList();
        this.addCurrentTopic();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewDraggableCell cell;
        // convertView is reused only when it is a ListViewDraggableCell. Padding, icon and hidden
        // details are set once, when the cell is created.
        if (!(convertView instanceof ListViewDraggableCell)) {
            cell = ListViewDraggableCell.create(this.context, parent);
            cell.setPadding(0, 0, 0, 0);
            cell
                    .getImageView()
                    .setImageDrawable(DrawableUtils.getDrawable(this.context, AlignmentIds.ic_folder));
            cell.setDetailsVisible(false);
        } else {
            cell = (ListViewDraggableCell)convertView;
        }
        TreeNode mindnode = this.items.get(position);
        cell.getLabel().setText(mindnode.getSingleLineText());
        // The indent grows linearly with depth: indentPx 24 at depth 3 gives 72 px, on the left,
        // or on the right in right-to-left layout.
        int indentPixels = this.indentPx * mindnode.getDepth();
        cell
                .getImageView()
                .setPadding(
                        this.rtl ? 0 : indentPixels,
                        0,
                        this.rtl ? indentPixels : 0,
                        0
                );
        // The tag holds the node, so the topic can be read back from the cell.
        cell.setTag(mindnode);
        return cell;
    }
}
