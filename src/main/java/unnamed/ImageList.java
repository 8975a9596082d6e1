package unnamed;

import java.util.ArrayList;

/**
 * Base of an icon list: the icon names in the order they were added.
 */
public class ImageList {
	public final ArrayList<String> names = new ArrayList<String>();

	public String getName(int index) {
		return names.get(index);
	}
}
