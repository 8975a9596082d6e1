/*
 * A fragment violation whose message names the fragment and its earlier ID. The earlier ID is also
 * kept in previousId.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentReuseException extends FragmentViolation {
    public final String previousId;

    public FragmentReuseException(Fragment fragment, String previousWho) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousWho);
        this.previousId = previousWho;
    }
}
