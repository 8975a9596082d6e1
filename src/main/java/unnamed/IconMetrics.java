package unnamed;

import com.lanbevex.simplemind.MainApplication;

/**
 * The sizes of list images, read once from the app's dimensions.
 */
public class IconMetrics {
	private static IconMetrics instance;
	private final int listImageWidth;

	private IconMetrics() {
		listImageWidth = MainApplication.getAppContext().getResources().getDimensionPixelSize(DimenIds.list_image_width);
	}

	public static IconMetrics getInstance() {
		if (instance == null)
			instance = new IconMetrics();
		return instance;
	}

	public int getListImageWidth() {
		return listImageWidth;
	}
}
