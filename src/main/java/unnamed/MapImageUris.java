package unnamed;

public class MapImageUris {

	public static String getMapImageName(final String uri) {
		if (StringUtils.isEmpty(uri)) return null;
		final String prefix = "map_images://";
		if (!uri.startsWith(prefix)) return null;
		return uri.substring(prefix.length());
	}
}
