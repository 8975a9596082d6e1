/*
 * A list adapter that shows one rendered thumbnail per entry of an ItemList, sized by the
 * thumbnail dimension resources. getView inflates a new row only when the recycled view is not a
 * RelativeLayout, then renders the entry's preview on first display and stores it on the entry for
 * reuse. Rendering wraps the document work in a batch, calling the entry's refreshStates before
 * drawing its selected nodes and a freshly built tracker's refreshStates afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbevex.simplemind.DiagramPageRenderer;
import com.lanbevex.simplemind.ItemList;
import com.lanbevex.simplemind.MindMapEditor;
import com.lanbevex.simplemind.MindNode;
import com.lanbevex.simplemind.SlideShowOptions;

import java.util.ArrayList;

public class MapThumbnailAdapter extends BaseAdapter {

	public final ItemList map;
	public final Context context;
	public final int thumbWidth;
	public final int thumbHeight;


	public MapThumbnailAdapter(Context context, ItemList map) {
		super();
		this.context = context;
		this.map = map;
		this.thumbWidth = context.getResources().getDimensionPixelSize(DimenIds.THUMB_WIDTH);
		this.thumbHeight = context.getResources().getDimensionPixelSize(DimenIds.THUMB_HEIGHT);
    }

	/**
	 * The tracker built before item.refreshStates has its own refreshStates called after
	 * rendering, inside the beginBatch/endBatch pair; updateLayout runs before drawing and again
	 * after the batch ends.
	 */
	public Bitmap renderThumbnail(SelectionTracker item) {
       	MindMapEditor document = this.map.getDocument();
       	document.beginBatch();
  		SelectionTracker currentSelection = new SelectionTracker(document);
		currentSelection.refreshIds(null);
		item.refreshStates();
       	ArrayList<MindNode> selectedNodes = item.getSelectedNodes();
		document.updateLayout();
	    Bitmap thumbnail = DiagramPageRenderer.renderThumbnail(document, selectedNodes,
	    		this.thumbWidth, this.thumbHeight,
	    		SlideShowOptions.getInstance().isSuppressDimmed());
	    currentSelection.refreshStates();
	    document.endBatch();
		document.updateLayout();
	    return thumbnail;
	}


	@Override
	public int getCount() {
		return this.map.size();
	}

	@Override
	public Object getItem(int position) {
		return this.map.getItems().get(position);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are the positions themselves, so an item's id changes whenever entries before it are
		// added or removed.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SelectionTracker item = this.map.getItems().get(pos);
		View rowView = convertView;
		// A null convertView or one of another type triggers inflation, tinting and background
		// setup; a recycled RelativeLayout keeps what it already has.
		if (!(rowView instanceof RelativeLayout)) {
			LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
			rowView = inflater.inflate(LayoutIds.ITEM_ROW, parent, false);

			int tintColor = DrawableUtils.getColor(this.context, ColorIds.ACCENT);
			((ImageView)rowView.findViewById(ViewIds.ICON)).setColorFilter(tintColor);

        	TypedValue outValue = new TypedValue();
        	Resources.Theme theme = this.context.getTheme();
        	// The theme's activated background indicator gives the row its activated-state
        	// background.
        	theme.resolveAttribute(android.R.attr.activatedBackgroundIndicator, outValue, true);
        	rowView.setBackgroundResource(outValue.resourceId);
		}
		ImageView preview = (ImageView)rowView.findViewById(ViewIds.THUMBNAIL);
		// A preview is rendered once per entry, here on the thread calling getView, and reused on
		// every later bind.
		if (item.getPreview() == null) {
			item.setPreview(this.renderThumbnail(item));
		}
		preview.setImageBitmap(item.getPreview());
		// The tag is replaced on each bind, so it always holds the entry the row now shows.
		rowView.setTag(item);
		return rowView;
	}
}
