/*
 * Built by newInstance, which sets the fields directly. onCreateDialog copies the editor's topics
 * into nodes and builds picked alongside, one label and one check per index, pre-checking those
 * already selected. In MultipleSelection mode the checks stay in picked until OK runs onClick.
 * Otherwise a tap selects at once. Cancel leaves the selection as it was.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import unnamed.ResourceIds;

/**
 * Lists the map's topics. The topics picked become the map's selection: one topic, or several
 * when the map already selects several.
 */
public class NodePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public enum Scope {
        SingleNode,
        MultipleSelection;
    }

    public enum Filter {
        None;
    }

    /**
     * Only its node is read, to pre-select a row in single-choice mode.
     */
    public NodePickerSource source;
    public Scope scope;
    public Filter filter;
    public MindMapEditor editor;
    public final ArrayList<MindNode> nodes = new ArrayList<>();
    /**
     * Same length and order as nodes: index i is checked when nodes.get(i) is picked.
     */
    public boolean[] picked;

    public static NodePickerDialog newInstance(NodePickerSource source, Scope scope, Filter filter, MindMapEditor editor) {
        NodePickerDialog dialog = new NodePickerDialog();
        dialog.source = source;
        dialog.scope = scope;
        dialog.filter = filter;
        dialog.editor = editor;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The editor is not kept in saved state: a recreated dialog lists nothing.
        if (editor != null)
            nodes.addAll(editor.getAllNodes());
        String[] labels = new String[nodes.size()];
        picked = new boolean[nodes.size()];
        // Without an editor nothing is pre-checked.
        ArrayList<MindNode> selected = editor != null ? editor.getSelectedNodes() : new ArrayList<MindNode>();
        for (int i = 0; i < nodes.size(); i++) {
            labels[i] = nodes.get(i).getRawText();
            // contains compares with equals, so a topic is checked when the current selection
            // holds it.
            picked[i] = selected.contains(nodes.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.select_topics_title);
        builder.setNegativeButton(ResourceIds.cancel, null);
        if (scope == Scope.MultipleSelection) {
            // picked is both the initial check state and the array each tap updates.
            builder.setMultiChoiceItems(labels, picked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    picked[which] = isChecked;
                }
            });
            // OK goes to this class's onClick.
            builder.setPositiveButton(ResourceIds.ok, this);
        } else {
            // A tap picks the topic and closes the dialog.
            builder.setSingleChoiceItems(labels, source != null ? nodes.indexOf(source.node) : -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.selectNode(nodes.get(which));
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    /**
     * The first picked topic becomes the primary selection, the others join it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean first = true;
        for (int i = 0; i < nodes.size(); i++) {
            // For example picked [false, true, true] selects node 1 and adds node 2; with nothing
            // checked the selection is not touched.
            if (!picked[i])
                continue;
            if (first)
                editor.selectNode(nodes.get(i));
            else
                editor.toggleSelection(nodes.get(i), false);
            first = false;
        }
    }
}
