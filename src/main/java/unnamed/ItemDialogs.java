package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanbevex.simplemind.DocumentEntry;
import com.lanbevex.simplemind.DocumentStore;
import com.lanbevex.simplemind.FolderNode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The document list's item dialogs: the details of one or several items above the folders they
 * can move to (TopicTreeAdapter), and the move itself.
 */
public class ItemDialogs {

	/**
	 * Moves the items into folder, as one batch; a folder that would land in itself or below
	 * itself stays where it is. A toast tells how many moved.
	 */
	public static void moveItems(ArrayList<TreeNode> items, FolderNode folder, Activity activity) {
		int moved = 0;
		DocumentStore.getInstance().beginBatch();
		try {
			for (TreeNode item : items) {
				if (item.getParent() != folder && item.setParent(folder))
					moved++;
			}
		}
		finally {
			DocumentStore.getInstance().endBatch();
		}
		Toast.makeText(activity, activity.getString(ResourceIds.items_moved, moved, folder.getSingleLineText()), Toast.LENGTH_LONG).show();
	}

	public static DialogFragment detailsDialog(TreeNode item) {
		ArrayList<TreeNode> items = new ArrayList<TreeNode>();
		items.add(item);
		return itemsDialog(items);
	}

	public static DialogFragment itemsDialog(ArrayList<TreeNode> items) {
		ArrayList<String> keys = new ArrayList<String>();
		for (TreeNode item : items)
			keys.add(item.getKey());
		Bundle args = new Bundle();
		args.putStringArrayList("keys", keys);
		DetailsDialog dialog = new DetailsDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * The items travel as keys in the arguments, so the dialog finds them again when recreated;
	 * items gone from the store are left out. A tap on a folder moves the items there.
	 */
	public static class DetailsDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DocumentStore store = DocumentStore.getInstance();
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
			final ArrayList<TreeNode> items = new ArrayList<TreeNode>();
			FolderNode firstFolder = null;
			StringBuilder details = new StringBuilder();
			for (String key : getArguments().getStringArrayList("keys")) {
				FolderNode folder = store.findFolder(key);
				DocumentEntry entry = folder == null ? store.findDocument(key) : null;
				if (folder != null) {
					ArrayList<DocumentEntry> maps = new ArrayList<DocumentEntry>();
					folder.collectItems(maps);
					details.append(getString(ResourceIds.item_details_folder, folder.getSingleLineText(), folder.getPath(), maps.size()));
					if (firstFolder == null)
						firstFolder = folder;
					items.add(folder);
				}
				else if (entry != null) {
					details.append(getString(ResourceIds.item_details_map, entry.getSingleLineText(), entry.getPath(), dateFormat.format(new Date(entry.getLastModified()))));
					items.add(entry);
				}
				else
					continue;
				details.append("\n\n");
			}
			details.append(getString(ResourceIds.move_to));

			// The first folder among the items, and all below it, are no target.
			final TopicTreeAdapter adapter = new TopicTreeAdapter(getActivity(), firstFolder);
			ListView folderList = new ListView(getActivity());
			folderList.setAdapter(adapter);
			folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Activity activity = getActivity();
					dismiss();
					moveItems(items, (FolderNode) adapter.getItem(position), activity);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(items.size() == 1 ? items.get(0).getSingleLineText() : getString(ResourceIds.items_selected, items.size()));
			builder.setMessage(details.toString());
			builder.setView(folderList);
			builder.setNegativeButton(ResourceIds.cancel, null);
			return builder.create();
		}
	}
}
