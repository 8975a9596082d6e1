/*
 * All three buttons report to onClick, which records the choice with AdPopups.
 * setCancelable(false) stops back and outside taps from closing the dialog without a choice.
 */
package com.lanbevex.simplemind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import unnamed.ResourceIds;

/**
 * Asks for a rating in the store when AdPopups says the rating popup is due. Rate and No thanks
 * disable it; Later asks again in a week.
 */
public class RatingDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.rating_title);
        builder.setMessage(ResourceIds.rating_message);
        builder.setPositiveButton(ResourceIds.rating_positive_button, this);
        builder.setNeutralButton(ResourceIds.rating_neutral_button, this);
        builder.setNegativeButton(ResourceIds.rating_negative_button, this);
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Disabled before the store opens, so a failed launch still won't ask again.
                AdPopups.disable(AdPopups.PopupKind.Rating);
                try {
                    // Opens the store page for this app's package; if the launch throws, for
                    // example when no app handles market links, a toast shows the exception's
                    // message.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (Exception exc) {
                    Toast.makeText(getActivity(), exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Unlike the other two buttons, this leaves the popup enabled.
                AdPopups.postpone(AdPopups.PopupKind.Rating);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                AdPopups.disable(AdPopups.PopupKind.Rating);
                break;
        }
    }
}
