/*
 * Dialog with radio buttons for choosing the piece style. The caller sets the current value and
 * the SettingsFragment before showing it. Stored values 0 to 3 are mapped to radio buttons to
 * preselect one, and the checked button is mapped back to a value on OK. That value is then passed
 * to SettingsFragment.setPiecesSkin.
 */
package com.veldavia.reversi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PiecesPictureFragment extends DialogFragment {

    private View layout;
    private SettingsFragment settingsFragment;
    /**
     * Valid range is 0 to 3; any other value preselects, and any unknown checked button yields,
     * the default style 0.
     */
    private int currentValue = 0;

    private void setRadioButton(int id){
        // A missing button id is ignored rather than throwing.
        RadioButton radioButton = (RadioButton) layout.findViewById(id);
        if (radioButton != null)
            radioButton.setChecked(true);
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public void setSettingsFragment(SettingsFragment settingsFragment){
        this.settingsFragment = settingsFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = inflater.inflate(R.layout.fragment_pieces_picture,
                (ViewGroup) getActivity().findViewById(R.id.pieces_picture_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.pieces_group);
                if(radioGroup != null) {
                    // When no button or an unknown button is checked, the value falls back to 0.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.default_pieces:
                            currentValue = 0;
                            break;
                        case R.id.wb_checkers:
                            currentValue = 1;
                            break;
                        case R.id.wood_checkers:
                            currentValue = 2;
                            break;
                        case R.id.glass_checkers:
                            currentValue = 3;
                            break;
                        default:
                            currentValue = 0;
                    }
                    // Without a SettingsFragment, the selection is kept only in currentValue.
                    if(settingsFragment != null)
                        settingsFragment.setPiecesSkin(currentValue);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The layout is already inflated at this point, so the radio button for the current value
        // can be checked before the dialog is created.
        switch (currentValue){
            case 0:
                setRadioButton(R.id.default_pieces);
                break;
            case 1:
                setRadioButton(R.id.wb_checkers);
                break;
            case 2:
                setRadioButton(R.id.wood_checkers);
                break;
            case 3:
                setRadioButton(R.id.glass_checkers);
                break;
            default:
                setRadioButton(R.id.default_pieces);
                break;
        }

        builder.setCancelable(false);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
