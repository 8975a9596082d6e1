/*
 * Adapts a ListView to the scroller base: it reports whether the list can still move in a
 * direction and scrolls it by the vertical distance only.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

public class ListViewScroller extends ViewScroller {
	public final ListView listView;
	
	public ListViewScroller(ListView listView) {
		super(listView);
		this.listView = listView;
	}

	@Override
	public boolean canScroll(int direction) {
		return false;
	}

	/**
	 * A positive direction checks the end of the list and a negative one checks the start. Zero,
	 * or an empty list, gives false.
	 */
	@Override
	public boolean canScrollInDirection(int direction) {
		boolean result = false;
		ListView listView = this.listView;
		int count = listView.getCount();
		if (count != 0) {
			result = true;
			int lastVisibleIndex = listView.getChildCount();
			int firstVisibleIndex = listView.getFirstVisiblePosition();
			// This is the first visible position plus the number of visible children; when it
			// reaches count, the final row is on screen.
			int lastVisiblePosition = firstVisibleIndex + lastVisibleIndex;
			if (direction > 0) {
				if (lastVisiblePosition >= count) {
					View lastChild = listView.getChildAt(lastVisibleIndex - 1);
					int yPos = lastChild.getBottom();
					// With the final row shown, the list can still scroll only while that row's
					// bottom lies below the list's height.
					result = yPos > listView.getHeight();
				}
			}
			else if (direction < 0) {
				// With row 0 shown, scrolling back is possible only while its top sits above zero.
				if (firstVisibleIndex <= 0) {
					View firstChild = listView.getChildAt(0);
					int yPos = firstChild.getTop();
					result = yPos < 0;
				}				
			}
			else
				result = false;
		}
		return result;
	}

	@Override
	public void scrollBy(int dx, int dy) {
		// The horizontal offset dx is ignored.
		listView.scrollListBy(dy);
	}
	
}
