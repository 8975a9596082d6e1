package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A set of named icons: the keys in the order they were added, with their images in IconCache.
 */
public class IconLibrary {
	public final ArrayList<String> iconKeys = new ArrayList<>();

	public static IconLibrary getInstance() {
		return IconSet.getInstance();
	}

	public Bitmap getIcon(String key) {
		return IconCache.getInstance().getBitmap(key);
	}
}
