/*
 * Reports a fling as a swipe only when it goes in the one direction set at construction. The other
 * gesture callbacks do nothing and return false. On a match, onFling calls the listener with that
 * direction and returns true.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureDetector implements GestureDetector.OnGestureListener {
    public final OnSwipeListener listener;
    public final long swipeThreshold;
    public final Direction direction;

    public SwipeGestureDetector(Context context, OnSwipeListener listener, Direction direction) {
        // The threshold is 200 density-independent units converted to pixels, so at density 2.0 it
        // is 400. The velocity on either axis must reach it.
        this.swipeThreshold = Math.round(context.getResources().getDisplayMetrics().density * 200);
        this.listener = listener;
        this.direction = direction;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean swipe = false;
        if (Math.abs(velocityX) >= swipeThreshold || Math.abs(velocityY) >= swipeThreshold) {
            // The dominant axis decides the direction. A tie counts as vertical, and zero velocity
            // counts as Right or Down. For example, velocityX -900 with velocityY 300 reads as
            // Left.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                swipe = (velocityX >= 0) ? direction == Direction.Right : direction == Direction.Left;
            } else {
                swipe = (velocityY >= 0) ? direction == Direction.Down : direction == Direction.Up;
            }
        }
        if (swipe && listener != null) {
            listener.onSwipe(direction);
        }
        return swipe;
    }

    // Enums
    public enum Direction {
        Left,
        Right,
        Up,
        Down
    }

    // Interfaces
    public interface OnSwipeListener {
        void onSwipe(Direction direction);
    }
}
