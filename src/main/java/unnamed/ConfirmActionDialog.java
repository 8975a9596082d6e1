/*
 * Asks the user to confirm importing into the pro edition. A positive click dismisses the dialog
 * and starts StoreTransferHelper.importIntoPro with the host activity. The negative button has no
 * listener, so it only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbevex.simplemind.StoreTransferHelper;

public class ConfirmActionDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface self, int code) {
		// The activity is read before dismiss() so the helper is built with the same host.
		Activity activity = getActivity();
		if (code == DialogInterface.BUTTON_POSITIVE) {
			this.dismiss();
			StoreTransferHelper transferHelper = new StoreTransferHelper(activity);
			transferHelper.importIntoPro();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(StringIds.importIntoProTitle);
		builder.setMessage(StringIds.importIntoProMessage);
		builder.setNegativeButton(StringIds.cancelLabel, null);
		// Passing this as the listener routes the positive click to onClick; the other codes are
		// ignored there.
		builder.setPositiveButton(StringIds.importLabel, this);
		AlertDialog result = builder.create();
		result.setCanceledOnTouchOutside(true);
		return result;
	}


}
