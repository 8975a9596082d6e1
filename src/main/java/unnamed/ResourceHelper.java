package unnamed;

import android.content.res.Resources;

/**
 * Holds the application's resources, set by the Application class at start.
 */
public class ResourceHelper {
	public static Resources resources;

	public static void initialize(Resources value) {
		resources = value;
	}
}
