/*
 * Abstract pass-through subclass of FragmentRecord that forwards the fragment and argument name
 * unchanged.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class FragmentBridge extends FragmentRecord {

	public FragmentBridge(final Fragment fragment, final String argumentName) {
		super(fragment, argumentName);
	}

}
