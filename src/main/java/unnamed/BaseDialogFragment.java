package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbevex.simplemind.MindMapEditorActivity;
import com.lanbevex.simplemind.MindMapEditorView;
import com.lanbevex.simplemind.MindMapViewer;

/**
 * The base of the app's dialogs: a platform DialogFragment that reaches the editor's map view
 * when the editor screen shows it.
 */
public class BaseDialogFragment extends DialogFragment {

	/**
	 * Null when the dialog is not shown by the editor screen.
	 */
	public MindMapEditorView getMapView() {
		Activity activity = getActivity();
		return (activity instanceof MindMapEditorActivity) ? ((MindMapEditorActivity) activity).getMindMapView() : null;
	}

	public MindMapViewer getViewer() {
		return getMapView();
	}

	/**
	 * The dialog takes nine tenths of the window width, but no more than dialogMaxWidth.
	 */
	public void updateDialogSize() {
		Dialog dialog = getDialog();
		if (dialog == null || dialog.getWindow() == null)
			return;
		int width = ScreenUtils.getWindowSize(getActivity()).x * 9 / 10;
		width = Math.min(width, getResources().getDimensionPixelSize(DimenIds.dialogMaxWidth));
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Gives the alert dialog's buttons the theme's accent colour.
	 */
	public void styleDialogButtons() {
		if (!(getDialog() instanceof AlertDialog))
			return;
		TypedValue accent = new TypedValue();
		if (!getActivity().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true))
			return;
		AlertDialog dialog = (AlertDialog) getDialog();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
			Button button = dialog.getButton(which);
			if (button != null)
				button.setTextColor(accent.data);
		}
	}

	/**
	 * A dialog that only shows the message, with an OK button.
	 */
	public Dialog createMessageDialog(int messageId) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
