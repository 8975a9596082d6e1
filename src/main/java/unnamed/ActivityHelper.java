package unnamed;

import android.app.DialogFragment;

/**
 * The style editor dialog that MainApplication.createActivityHelper gives; this edition gives none.
 */
public class ActivityHelper extends DialogFragment {
}
