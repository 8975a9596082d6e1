package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells what this version brings; the editor shows it once per version.
 */
public class NewFeaturesDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(ResourceIds.new_features_title)
				.setMessage(ResourceIds.new_features_message)
				.setPositiveButton(ResourceIds.ok, null)
				.create();
	}
}
