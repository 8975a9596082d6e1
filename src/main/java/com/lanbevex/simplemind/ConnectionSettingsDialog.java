/*
 * A feedback view for multiple selection: it sets its own title and subtitle, makes its clear
 * button call back into the owner editor, and registers itself as that owner's multiple-selection
 * feedback.
 */
package com.lanbevex.simplemind;

import android.view.View;

import unnamed.ResourceIds;
import unnamed.ViewIds;

/**
 * Feedback view shown during multiple selection, with a button that clears the selection.
 */
public class ConnectionSettingsDialog extends ProgressView {

    public ConnectionSettingsDialog(MindMapEditorView owner) {
        super(owner);
    }

    @Override
    public void createView() {

        // The superclass runs first because the button lookup below reads `view`, which this
        // method never assigns.
        super.createView();

        setTitle(ResourceIds.connectionSettingsTitle);
        setSubtitle(ResourceIds.connectionSettingsSubtitle);

        View done = view.findViewById(ViewIds.clearSelectionButton);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicking only asks the owner to clear its multiple selection; this view does not
                // dismiss itself here.
                owner.clearMultipleSelection();
            }
        });

        // Registration happens last, after the listener is in place, so the owner gets a fully
        // set-up view.
        owner.setMultipleSelectionFeedback(this);
    }
}
