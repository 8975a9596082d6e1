package unnamed;

import android.graphics.Bitmap;

/**
 * One map to import into the store: its file bytes under a document name (the key, without
 * extension), with the title, thumbnail and content hash read from it.
 */
public class MapArchive {
	public byte[] data;
	public final String name;
	public String title;
	public Bitmap thumbnail;
	public String checksum;

	public MapArchive(byte[] data, String name) {
		this.data = data;
		this.name = name;
	}

	public String getFileName() {
		return name + ".smmx";
	}

	public boolean isValid() {
		return data != null && !StringUtils.isEmpty(name);
	}
}
