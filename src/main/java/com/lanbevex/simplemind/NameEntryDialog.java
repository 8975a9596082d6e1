/*
 * Asks the user for a name in one of six modes and passes the result to the hosting activity.
 * createWithTemplate stores all parameters as strings in the fragment's arguments. onCreate reads
 * them back into fields, so the values survive when the fragment is recreated. onCreateDialog
 * chooses the title, message and hint by mode, and fills the name field with folderName. onResume
 * then puts the cursor at the end of that text. Pressing OK sends the stored fields and the typed
 * name to the activity, which must implement NameDialogListener.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import unnamed.DimenIds;
import unnamed.ScreenUtils;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.StringUtils;
import unnamed.ViewIds;

public class NameEntryDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The activity receives the values in this order: provider, guid, info, typed name, mode,
     * template. Template is null when none was supplied.
     */
    public interface NameDialogListener {
        void onNameEntered(String provider, String guid, String info, String name,
                           NameDialogMode mode, File template);
    }

    public enum NameDialogMode {
        AddFolder,
        RenameFolder,
        AddFile,
        RenameFile,
        DuplicateFile,
        RenameMindMap;

        /**
         * Returns a new array with the six constants in declaration order.
         */
        public static NameDialogMode[] all() {
            return new NameDialogMode[] {
                    AddFolder,
                    RenameFolder,
                    AddFile,
                    RenameFile,
                    DuplicateFile,
                    RenameMindMap
            };
        }

        /**
         * Only the two folder modes count as folders. This choice selects the folder hint rather
         * than the file hint in onCreateDialog.
         */
        public boolean isFolder() {
            return this == AddFolder || this == RenameFolder;
        }
    }

    public EditText nameField;
    public String provider;
    public String guid;
    public String folderName;
    public String info;
    public NameDialogMode mode;
    public File template;

    public static NameEntryDialog create(String provider, String guid, String folderName,
                                         String info, NameDialogMode mode) {
        // Passing a null template means no "template" key is stored, so onCreate leaves the
        // template field null.
        return createWithTemplate(provider, guid, folderName, info, mode, null);
    }

    public static NameEntryDialog createWithTemplate(String provider, String guid,
                                                     String folderName, String info,
                                                     NameDialogMode mode, File template) {
        NameEntryDialog create = new NameEntryDialog();
        Bundle args = new Bundle();
        args.putString("provider", provider);
        args.putString("guid", guid);
        args.putString("folderName", folderName);
        args.putString("info", info);
        // The mode is stored by its constant name so that valueOf in onCreate can restore it. A
        // null mode fails here.
        args.putString("mode", mode.name());
        if (template != null) {
            // Only the path is kept, and onCreate rebuilds a File from it.
            args.putString("template", template.getPath());
        }
        create.setArguments(args);
        return create;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK is routed here. Cancel has no listener and simply dismisses the dialog.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // The cast fails with ClassCastException if the hosting activity does not
                // implement NameDialogListener.
                NameDialogListener parent = (NameDialogListener) getActivity();
                parent.onNameEntered(provider, guid, info, nameField.getText().toString(), mode, template);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = getArguments().getString("provider");
        guid = getArguments().getString("guid");
        folderName = getArguments().getString("folderName");
        info = getArguments().getString("info");
        // valueOf throws if the stored name matches no constant. The name is always valid when the
        // arguments were built by createWithTemplate.
        mode = NameDialogMode.valueOf(getArguments().getString("mode"));
        String templateName = getArguments().getString("template");
        // A missing or empty path leaves template null.
        if (!StringUtils.isEmpty(templateName)) {
            template = new File(templateName);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (mode) {
            case AddFolder:
                builder.setTitle(ResourceIds.add_folder);
                builder.setMessage(ResourceIds.enter_folder_name_prompt);
                break;
            case RenameFolder:
                builder.setTitle(ResourceIds.rename_folder);
                builder.setMessage(ResourceIds.enter_folder_name_prompt);
                break;
            case AddFile:
                builder.setTitle(ResourceIds.new_item);
                builder.setMessage(ResourceIds.enter_file_name_prompt);
                break;
            case RenameFile:
                builder.setTitle(ResourceIds.rename_item);
                builder.setMessage(ResourceIds.enter_file_name_prompt);
                break;
            case DuplicateFile:
                builder.setTitle(ResourceIds.duplicate_file);
                builder.setMessage(ResourceIds.enter_file_name_prompt);
                break;
            case RenameMindMap:
                builder.setTitle(ResourceIds.rename_mind_map);
                builder.setMessage(ResourceIds.enter_mind_map_name_prompt);
                break;
        }
        builder.setNegativeButton(ResourceIds.cancel, null);
        builder.setPositiveButton(ResourceIds.ok, this);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(LayoutIds.file_name_dialog, null);

        // At least 70% of the display width, capped by the maximum dialog width
        int maxWidth = getResources().getDimensionPixelSize(DimenIds.dialogMaxWidth);
        // For example, a 1080-pixel-wide screen gives round(756.0) = 756. That value is used
        // unless dialogMaxWidth is smaller.
        int width = Math.round(ScreenUtils.getScreenSize(getActivity()).x * 0.7f);
        contentView.setMinimumWidth(Math.min(width, maxWidth));

        nameField = (EditText) contentView.findViewById(ViewIds.new_item);
        nameField.setText(folderName);

        if (mode.isFolder())
            nameField.setHint(ResourceIds.enter_folder_name_prompt);
        else
            nameField.setHint(ResourceIds.enter_file_name_prompt);

        AlertDialog dialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog without extra padding.
        dialog.setView(contentView, 0, 0, 0, 0);
        // Touching outside cancels the dialog without calling onClick, so nothing is reported.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cursor goes to the end of the prefilled name, so typing adds to it. The null check
        // covers a resume before the field has been inflated.
        if (nameField != null)
            nameField.setSelection(nameField.getText().length(), nameField.getText().length());
    }
}
