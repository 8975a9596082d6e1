package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen and window sizes in pixels, and the display density.
 */
public class ScreenUtils {

	public static Point getScreenSize(Context context) {
		return toPoint(context.getResources().getDisplayMetrics());
	}

	public static Point getScreenSize() {
		return toPoint(Resources.getSystem().getDisplayMetrics());
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The activity's own window, which is smaller than the screen in split-screen or free-form mode.
	 */
	public static Point getWindowSize(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
			return new Point(bounds.width(), bounds.height());
		}
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	private static Point toPoint(DisplayMetrics metrics) {
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
