package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the pages of the app's web site ("home", "editor-help", ...) in the browser.
 */
public class NavigationRouter {
	// The site's address: the page name is appended to it.
	public static final String SITE_URL = "https://www.example.com/";

	public static NavigationRouter instance;

	public static NavigationRouter getInstance() {
		if (instance == null)
			instance = new NavigationRouter();
		return instance;
	}

	public void open(String page, Activity activity) {
		openUrl(SITE_URL + page, activity);
	}

	/**
	 * Opens links to the site's own pages directly; returns false for any other link.
	 */
	public boolean handleUrl(String url, Activity activity) {
		if (url == null || !url.toLowerCase().startsWith(SITE_URL))
			return false;
		openUrl(url, activity);
		return true;
	}

	private void openUrl(String url, Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			MessageToaster.makeText(activity, e.getLocalizedMessage(), android.widget.Toast.LENGTH_LONG).show();
		}
	}
}
