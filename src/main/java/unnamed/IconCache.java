package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbevex.simplemind.MainApplication;

import java.util.HashMap;

/**
 * The images of the named icons: drawn bitmaps, or drawable resources decoded on first use.
 */
public class IconCache {
	public static IconCache instance;
	public final HashMap<String, Integer> resources = new HashMap<>();
	public final HashMap<String, Bitmap> bitmaps = new HashMap<>();

	public static IconCache getInstance() {
		if (instance == null)
			instance = new IconCache();
		return instance;
	}

	public void putResource(String key, int resourceId) {
		resources.put(key, resourceId);
		bitmaps.remove(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	/**
	 * Null for a key that was never put.
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = bitmaps.get(key);
		Integer resourceId = resources.get(key);
		if (bitmap == null && resourceId != null) {
			bitmap = BitmapFactory.decodeResource(MainApplication.getAppResources(), resourceId);
			bitmaps.put(key, bitmap);
		}
		return bitmap;
	}
}
