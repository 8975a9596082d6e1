package com.lanbevex.simplemind;

/**
 * Simple utility class for parsing URLs 
 */
public class UrlUtils {
	/**
	 * Strip URL scheme
	 * 
	 * Example: Return www.example.com value for string https://www.example.com
	 * 
	 * @param url
	 *            URL to strip of scheme
	 * @return Return URL without scheme or null if doesn't look like URL
	 */
	public static String stripScheme(String url) {
		// Quick check for string length
		if (url == null || url.length() < 4)
			return null;

		// Look for pattern "://" (Scheme delimiter)
		int position = url.indexOf("://");
		if (position < 0)
			return null;

		// Return everything after scheme
		return url.substring(position + 3);
	}

	/**
	 * Return scheme text of the specified URL, If scheme isn't found, return null.
	 * 
	 * @param url
	 * @return Return scheme or null if scheme is not found
	 */
	public static String getScheme(String url) {
		// Quick check for string length
		if (url == null || url.length() < 4)
			return null;

		// Look for pattern "://" (Scheme delimiter)
		int position = url.indexOf("://");
		if (position < 0)
			return null;

		// Return everything before the delimiter
		return url.substring(0, position);
	}
}
