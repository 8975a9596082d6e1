/*
 * newInstance stores the caption, the title ids and the command ids in the fragment's arguments,
 * and onCreateDialog reads them back from there, so the dialog can be rebuilt from its arguments
 * alone when the fragment is recreated.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbevex.simplemind.MindMapEditorActivity;

/**
 * A list dialog in place of a popup menu: each title runs the command id at the same position
 * through the editor activity.
 */
public class MenuDialog extends DialogFragment {

    /**
     * titles and commandIds are paired by index, so they should have the same length; the caption
     * and each title are string resource ids.
     */
    public static MenuDialog newInstance(int caption, int[] titles, int[] commandIds) {
        MenuDialog dialog = new MenuDialog();
        Bundle args = new Bundle();
        args.putInt("caption", caption);
        args.putIntArray("titles", titles);
        args.putIntArray("commandIds", commandIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] titles = getArguments().getIntArray("titles");
        final int[] commandIds = getArguments().getIntArray("commandIds");
        CharSequence[] items = new CharSequence[titles.length];
        for (int i = 0; i < titles.length; i++) {
            items[i] = getString(titles[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("caption"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    // which is the tapped row's index, used to look up commandIds; the host
                    // activity must be a MindMapEditorActivity or the cast throws.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MindMapEditorActivity) getActivity()).onCommandSelected(commandIds[which]);
                    }
                })
                .create();
    }
}
