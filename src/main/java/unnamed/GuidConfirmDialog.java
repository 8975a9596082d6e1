/*
 * A confirmation dialog for deleting one item, identified by a GUID passed through the fragment
 * arguments. onCreate reads the GUID back, onCreateDialog looks the item up in the document store
 * to show its text, and a positive click hands the GUID to the host activity's deleteItem.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbevex.simplemind.DocumentStore;

public class GuidConfirmDialog extends DialogFragment 
						implements DialogInterface.OnClickListener {

	/**
	 * Keeping the GUID in the arguments bundle lets a recreated fragment read it again in
	 * onCreate.
	 */
	public static GuidConfirmDialog newInstance(String itemGuid) {
    	GuidConfirmDialog frag = new GuidConfirmDialog();
        Bundle args = new Bundle();
        args.putString("guid", itemGuid);
        frag.setArguments(args);
        return frag;
    }

	public String itemGuid;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemGuid = getArguments().getString("guid");
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceIds.TITLE_DELETE_ITEM);

		TreeNode node = DocumentStore.getInstance().findDocument(this.itemGuid);
		// A missing item gets a not-found message and only an OK button, which dismisses without
		// deleting.
		if (node != null) {
			builder.setMessage(getResources().getString(ResourceIds.MESSAGE_DELETE_ITEM, node.getText()));
			builder.setNegativeButton(ResourceIds.BUTTON_CANCEL, null);
			builder.setPositiveButton(ResourceIds.BUTTON_OK, this);
		} else {
			builder.setMessage(ResourceIds.MESSAGE_NOT_FOUND);
			builder.setNegativeButton(ResourceIds.BUTTON_OK, null);
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			((ItemActionListener) getActivity()).deleteItem(this.itemGuid);
		}
	}
}
