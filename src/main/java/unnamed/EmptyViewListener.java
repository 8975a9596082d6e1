/*
 * Listener whose attach and detach callbacks both do nothing.
 */
package unnamed;

import android.view.View;

public class EmptyViewListener implements ViewAnimatorListener
{

	@Override
	public void onViewAttached(View view) { }

	@Override
	public void onViewDetached(View view) { }

}
