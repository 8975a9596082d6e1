package com.lanbevex.simplemind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the third-party drag-sort list view (DragSortListView, no served jar): a ListView
 * whose row, held for the long-press time and then moved, follows the finger and is dropped on the
 * row under it (DropListener.drop(from, to)); a fling to the right calls the fling-right listener.
 * Only the members the app calls.
 */
public class DragSortListView extends ListView {

	/** Told the positions when a dragged row is dropped on another row. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** The fling-right listener (the editor hides its side panel). */
	public interface i {
		void a();
	}

	private final int touchSlop;
	private final GestureDetector flingDetector;
	private DropListener dropListener;
	private i flingRightListener;
	private float downX, downY;
	private int dragFrom = INVALID_POSITION;
	private View dragView;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (flingRightListener == null || velocityX <= 0 || velocityX < 2 * Math.abs(velocityY))
					return false;
				flingRightListener.a();
				return true;
			}
		});
	}

	/** null turns dragging off. */
	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setDetectFlingRightListener(i listener) {
		flingRightListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dragTouch(ev))
			return true;
		flingDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Follows a drag; true while one runs (the list itself then sees no touches). */
	private boolean dragTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragView = null;
				dragFrom = dropListener == null ? INVALID_POSITION : pointToPosition((int) downX, (int) downY);
				return false;
			case MotionEvent.ACTION_MOVE:
				if (dragView == null) {
					if (dragFrom == INVALID_POSITION || Math.hypot(ev.getX() - downX, ev.getY() - downY) <= touchSlop)
						return false;
					dragView = getChildAt(dragFrom - getFirstVisiblePosition());
					// Moved before the hold ended: a scroll, not a drag.
					if (ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout() || dragView == null) {
						dragView = null;
						dragFrom = INVALID_POSITION;
						return false;
					}
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					dragView.setAlpha(0.6f);
				}
				dragView.setTranslationY(ev.getY() - downY);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragView == null)
					return false;
				dragView.setAlpha(1f);
				dragView.setTranslationY(0);
				dragView = null;
				int to = positionAt(ev.getY());
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != dragFrom && dropListener != null)
					dropListener.drop(dragFrom, to);
				return true;
			default:
				return dragView != null;
		}
	}

	/** The row at height y; above the first row the first, below the last the last. */
	private int positionAt(float y) {
		int last = getChildCount() - 1;
		for (int index = 0; index < last; index++) {
			if (y < getChildAt(index).getBottom())
				return getFirstVisiblePosition() + index;
		}
		return getFirstVisiblePosition() + last;
	}
}
