/*
 * Feeds a grid with one cell per style from StyleManager's ordered list, each showing a thumbnail
 * above its display text. Cells can be reordered by drag and drop: startDrag passes the dragged
 * cell view as local state, and the drop listener on the target cell reads both views' tags, asks
 * StyleManager to move the style, refreshes the grid and checks the moved cell. getView sets each
 * cell's tag, which the drop handler depends on.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbevex.simplemind.StyleManager;
import com.lanbevex.simplemind.TopicThumbnailCache;
import com.lanbevex.simplemind.TreeNodeItem;

import java.util.ArrayList;

public class TopicGridAdapter extends BaseAdapter implements Adapter {
    public final Context context;
    public final int backgroundResId;
    /**
     * Read once in the constructor; drop handling looks up positions in this list before and after
     * moveStyle.
     */
    public final ArrayList<TreeNodeItem> topics;
    public boolean dragMode;

    public TopicGridAdapter(final Context context) {
        this.context = context;
        this.topics = StyleManager.getInstance().getOrderedStyles();

        // Retrieve the activity background drawable for temporary selection for click feedback
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, value, true);
        // Theme background that shows the activated state, so the checked cell appears
        // highlighted.
        backgroundResId = value.resourceId;
    }

    public final View.OnDragListener dragListener = new View.OnDragListener() {
        public boolean onDrag(View dragTarget, DragEvent event) {
            // Handles each of the expected events
            switch(event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Returning true for DRAG_STARTED is what lets the cell receive the later
                    // events of this drag.
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                case DragEvent.ACTION_DROP:
                    // Dropping a cell on itself returns false and changes nothing.
                    if (event.getLocalState() == dragTarget)
                        return false;

                    // The local state is the cell view passed to startDrag, whose tag is its
                    // topic.
                    TreeNodeItem dragged = (TreeNodeItem) ((View) event.getLocalState()).getTag();
                    TreeNodeItem dropped = (TreeNodeItem) dragTarget.getTag();
                    int dragIndex = indexOfTopic(dragged);
                    int destIndex = indexOfTopic(dropped);
                    StyleManager.getInstance().moveStyle(dragIndex, destIndex);
                    notifyDataSetChanged();
                    // The moved topic's position is read again after notifyDataSetChanged so the
                    // check mark follows it rather than the old index.
                    dragIndex = indexOfTopic(dragged);
                    if (dragIndex >= 0) {
                        // Expects each cell to be a direct child of the GridView.
                        GridView grid = (GridView) dragTarget.getParent();
                        grid.setItemChecked(dragIndex, true);
                    }

                    // Returns true. DragEvent.getResult() will return true.
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Returns true; the value is ignored.
                    return true;

                // An unknown action type was received.
                default:
                    break;
            }
            return false;
        }
    };

    public int indexOfTopic(TreeNodeItem topic) {
        return topics.indexOf(topic);
    }

    public void setDragMode(boolean dragMode) {
        // Notifies the grid only when the mode actually changes.
        if (this.dragMode != dragMode) {
            this.dragMode = dragMode;
            notifyDataSetChanged();
        }
    }

    public void startDrag(View view) {
        ClipData clipData = ClipData.newPlainText("DragData", ((TreeNodeItem)view.getTag()).getLabel());
        View.DragShadowBuilder myShadow = new TopicDragShadow(view);
        // The cell view itself is the local state, which the drop handler compares against the
        // target and reads the tag from.
        view.startDrag(clipData, myShadow, view, 0);
    }

    /**
     * Drag shadow.
     */
    public static class TopicDragShadow extends View.DragShadowBuilder {
        public final Paint paint = new Paint();

        public TopicDragShadow(View view) {
            super(view);
            paint.setColor(MaterialColors.LIGHT_BLUE_400);
        }

        @Override public void onDrawShadow(Canvas canvas) {
            // The oval is drawn first so the default view shadow is painted over it.
            canvas.drawOval(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            super.onDrawShadow(canvas);
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so a topic's id changes when it is moved.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.topic_thumbnail, parent, false);
            // The drag listener is attached only when a cell is inflated; recycled cells already
            // have it.
            view.setOnDragListener(dragListener);
        }
        TreeNodeItem topic = topics.get(i);
        TextView textView = (TextView) view.findViewById(R.id.thumbnail);
        textView.setText(topic.getDisplayText());
        Bitmap image = TopicThumbnailCache.getInstance().getThumbnail(topic);
        Drawable drawable = new BitmapDrawable(context.getResources(), image);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        // The tag is reset on every bind because a recycled cell may have held another topic.
        view.setTag(topic);
        view.setBackgroundResource(backgroundResId) ;
        return view;
    }
}
