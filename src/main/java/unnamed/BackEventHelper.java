/*
 * Stateless wrapper that builds android.window.BackEvent objects and reads their fields through
 * one shared INSTANCE. BackEvent exists only from API 34, so callers must guard by SDK level.
 */
package unnamed;

import android.window.BackEvent;

public final class BackEventHelper {
	public static final BackEventHelper INSTANCE = new BackEventHelper();

	public final BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge) {

		return new BackEvent(touchX, touchY, progress, swipeEdge);
	}

	public final float getProgress(BackEvent event) {

		return event.getProgress();
	}

	public final int getSwipeEdge(BackEvent event) {

		return event.getSwipeEdge();
	}

	public final float getTouchX(BackEvent event) {

		return event.getTouchX();
	}

	public final float getTouchY(BackEvent event) {

		return event.getTouchY();
	}
}
