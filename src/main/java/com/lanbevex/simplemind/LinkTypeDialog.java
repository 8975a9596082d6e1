/*
 * Dialog fragment that shows a message and turns the button pressed into an editor command.
 * newInstance stores the message and the link type's name in the argument bundle, and onCreate
 * reads them back into fields, so the values survive re-creation of the fragment. onCreateDialog
 * builds the AlertDialog from those fields. onClick maps the negative button to a fixed command
 * and the neutral button to a command chosen by link type. The positive button has no listener, so
 * it only closes the dialog.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import unnamed.BaseDialogFragment;
import unnamed.ResourceIds;
import unnamed.ViewIds;

public class LinkTypeDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Left as LocalMap when the argument is missing or names no constant.
     */
    public MapSource.SourceType linkType;
    public String message;

    public static LinkTypeDialog newInstance(String message, MapSource.SourceType type) {
        LinkTypeDialog dialog = new LinkTypeDialog();
        // Supply type text argument.
        Bundle args = new Bundle();
        // Persist parameters.
        args.putString("message", message);
        // Stored by enum name for lookup in onCreate; type must not be null, since name() is
        // called on it.
        args.putString("linkType", type.name());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init type
        linkType = MapSource.SourceType.LocalMap;
        // Expects the argument bundle set by newInstance.
        String linkTypeName = getArguments().getString("linkType");
        if (linkTypeName != null) {
            // The match ignores case, so "urllink" still selects UrlLink; an unknown name keeps
            // LocalMap.
            for (MapSource.SourceType option : MapSource.SourceType.values()) {
                if (linkTypeName.equalsIgnoreCase(option.name())) {
                    linkType = option;
                    break;
                }
            }
        }
        // Init message.
        message = getArguments().getString("message");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceIds.link_dialog_title);

        builder.setMessage(message);

        builder.setPositiveButton(ResourceIds.link_dialog_positive_button, null);
        // Both buttons route back to onClick through this.
        builder.setNegativeButton(ResourceIds.link_dialog_negative_button, this);
        builder.setNeutralButton(ResourceIds.link_dialog_neutral_button, this);

        // Create the AlertDialog object and return it
        Dialog dlg = builder.create();
        // Touching outside cancels the dialog without calling onClick, so no command runs.
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Run appropriate command.
        MindMapEditorActivity activity = (MindMapEditorActivity) getActivity();
        // The host activity must be a MindMapEditorActivity, or the cast above throws.
        // BUTTON_POSITIVE never reaches here because no listener was set for it.
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                activity.onCommandSelected(ViewIds.link_dialog_negative_command);
                break;
            case Dialog.BUTTON_NEUTRAL:
                // LocalMap and CloudMap share the map link command; any other type runs nothing.
                switch (linkType) {
                    case LocalMap:
                    case CloudMap:
                        activity.onCommandSelected(ViewIds.map_link_command);
                        break;
                    case UrlLink:
                        activity.onCommandSelected(ViewIds.url_link_command);
                        break;
                    case CloudDocument:
                        activity.onCommandSelected(ViewIds.cloud_document_link_command);
                        break;
                    case PhoneContact:
                        activity.onCommandSelected(ViewIds.phone_contact_link_command);
                        break;
                    case EmailContact:
                        activity.onCommandSelected(ViewIds.email_contact_link_command);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes on every resume, not only on first display.
        updateDialogSize();
    }
}
