/*
 * Shows an alert dialog about a desktop offering and records the user's choice through AdPopups
 * for the DesktopAd popup kind. The create factory sets the "compact" argument, which gives a
 * cancelable dialog whose single dismiss button has no listener. Without that argument the dialog
 * has positive, neutral and negative buttons and cannot be cancelled. In that layout every button
 * routes to onClick, which disables or postpones the popup kind; the positive button also opens
 * "home" through NavigationRouter.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import unnamed.NavigationRouter;
import unnamed.ResourceIds;

public class DesktopAdDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static DesktopAdDialog create(){
        DesktopAdDialog dialog = new DesktopAdDialog();
        Bundle args = new Bundle();
        args.putBoolean("compact", true);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments, or a missing "compact" key, select the full three-button layout.
        boolean compactLayout = getArguments() != null && getArguments().getBoolean("compact", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.desktop_ad_title);
        builder.setMessage(ResourceIds.desktop_ad_message);
        builder.setPositiveButton(ResourceIds.desktop_ad_positive_button, this);
        // The compact dismiss button has a null listener, so it only closes the dialog and onClick
        // never runs, leaving AdPopups untouched.
        if( compactLayout )
            builder.setNeutralButton(ResourceIds.desktop_ad_dismiss_button, null);
        else {
            builder.setNeutralButton(ResourceIds.desktop_ad_neutral_button, this);
            builder.setNegativeButton(ResourceIds.desktop_ad_negative_button, this);
        }

        Dialog dialog = builder.create();
        // Both cancel paths follow compactLayout, so the full dialog can only be closed by one of
        // its three buttons.
        dialog.setCanceledOnTouchOutside(compactLayout);
        setCancelable(compactLayout);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value falls through the switch and does nothing.
        switch( which ) {
            case DialogInterface.BUTTON_POSITIVE:
                AdPopups.disable(AdPopups.PopupKind.DesktopAd);
                NavigationRouter.getInstance().open("home", getActivity());
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                AdPopups.postpone(AdPopups.PopupKind.DesktopAd);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                AdPopups.disable(AdPopups.PopupKind.DesktopAd);
                break;
        }
    }
}
