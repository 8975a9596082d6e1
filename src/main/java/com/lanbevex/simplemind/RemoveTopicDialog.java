/*
 * Asks the user to confirm before deleting or cutting the current selection in the viewer's map
 * editor. newInstance stores the chosen mode by name in the fragment arguments, and onCreateDialog
 * reads it back to pick the title, message and positive button. onClick then runs the matching
 * editor action.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import unnamed.AlignmentIds;
import unnamed.BaseDialogFragment;
import unnamed.ResourceIds;

public class RemoveTopicDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

	public static enum RemoveMode {
		Delete,
		Cut
	}
	public RemoveMode mode;

	public RemoveTopicDialog() {
	}

	public static RemoveTopicDialog newInstance(RemoveMode mode) {
		RemoveTopicDialog dialog = new RemoveTopicDialog();
		Bundle args = new Bundle();
		args.putString("mode", mode.name());
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The mode is read from the arguments rather than passed to a constructor, so it is still
		// there when the system rebuilds the fragment. valueOf throws if the stored name matches
		// no constant.
		mode = RemoveMode.valueOf(getArguments().getString("mode"));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (mode) {
		case Delete:
			builder.setTitle(ResourceIds.delete);
			builder.setMessage(ResourceIds.deleteConfirmation);
			builder.setPositiveButton(ResourceIds.delete, this);
			break;
		case Cut:
			builder.setTitle(ResourceIds.cut);
			builder.setMessage(ResourceIds.cutConfirmation);
			builder.setPositiveButton(ResourceIds.cut, this);
			break;
		}
		builder.setNegativeButton(ResourceIds.cancel, null);
		builder
				.setIcon(AlignmentIds.dialogIcon);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		MindMapViewer viewer = getViewer();
		// With no viewer attached the click does nothing, and only the positive button triggers an
		// editor action.
		if (viewer != null && i == DialogInterface.BUTTON_POSITIVE) {
			switch (mode) {
				case Delete:
					viewer.getMapEditor().deleteSelection();
					break;
				case Cut:
					viewer.getMapEditor().cutSelection();
					break;
			}
		}
	}

}
