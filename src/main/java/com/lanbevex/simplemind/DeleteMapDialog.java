package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import unnamed.ItemActionListener;
import unnamed.ResourceIds;

/**
 * Generic dialog for confirming item deletion 
 */
public class DeleteMapDialog extends DialogFragment implements
		DialogInterface.OnClickListener {

	public String mapGuid;
	
	/**
	 * Create map delete dialog instance
	 * @param mapGuid	GUID of the folder to delete from
	 * @param fileCount	Number of entries to be deleted
	 */
	public static DeleteMapDialog newInstance(String mapGuid, int fileCount) {
		DeleteMapDialog dialog = new DeleteMapDialog();
		Bundle bundle = new Bundle();
		bundle.putString("guid", mapGuid);
		bundle.putInt("map_count", fileCount);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Extract map GUID. Dialog is tied to map GUID
		mapGuid = getArguments().getString("guid");
		// Extract number of maps to be deleted
		int docIndex = getArguments().getInt( "map_count", 0 );
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceIds.delete_title);
		
		// Look up the folder; if found, include its name in the message
		FolderNode folder = DocumentStore.getInstance().findFolder(mapGuid);
		if (folder != null) {
			if (folder.getFolderType() == FolderNode.FolderType.Recycler) {
				// Deleting from recycler bin folder
				builder.setTitle( getString(ResourceIds.delete_from_recycler_title));
				builder.setMessage(getString(ResourceIds.delete_from_recycler_message, docIndex));	
			} else {
				// Deleting from normal folder
				builder.setMessage(getString(ResourceIds.delete_from_folder_message, 
										folder.getText(), docIndex));
			}
			builder.setNegativeButton(ResourceIds.cancel, null);
			builder.setPositiveButton(ResourceIds.ok, this);
		}
		else {
			builder.setMessage(ResourceIds.folder_not_found);
			builder.setNegativeButton(ResourceIds.ok, null);
		}			
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE ) {
			ItemActionListener listener = (ItemActionListener) getActivity();
			listener.openItem(this.mapGuid);
		}
	}
}
