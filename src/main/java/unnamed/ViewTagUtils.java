/*
 * Stores a ViewTagValue on the view under the ResourceIdHolder.resourceId key, replacing any
 * earlier value under that key.
 */
package unnamed;

import android.view.View;

public final class ViewTagUtils {

	public static final void setViewTag(View view, ViewTagValue setup) {
		view.setTag(ResourceIdHolder.resourceId, setup);
	}

}
