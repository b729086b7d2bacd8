/*
 * Modal dialog where the player picks White or Black; on Play the chosen index is routed to
 * MainActivity.newGameWhite or newGameBlack, and Cancel closes it without starting a game.
 */
package com.veldavia.reversi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class NewGameDialogFragment extends DialogFragment {
    /**
     * Starts at 0, matching the preselected first item, so pressing Play without changing the
     * selection starts a game with White.
     */
    private int result;
    private String[] colors;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        colors = new String[]{ getResources().getString(R.string.white), getResources().getString(R.string.black)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_game);
        builder.setSingleChoiceItems(colors, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result = which;
            }
        });
        builder.setPositiveButton(R.string.play_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result == 0) {
                    ((MainActivity)getActivity()).newGameWhite();
                } else {
                    ((MainActivity)getActivity()).newGameBlack();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Back presses and outside touches do not close the dialog; only its two buttons do.
        setCancelable(false);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
