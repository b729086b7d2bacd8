/*
 * Shows a dialog of radio buttons for picking one of five field skins, numbered 0 to 4. Callers
 * set the current skin with setCurrentValue and the receiver with setSettingsFragment before the
 * dialog is built. onCreateDialog checks the matching button, and OK turns the checked button back
 * into a number and hands it to setFieldsSkin. Cancel leaves the skin unchanged.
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

public class BoardsPictureFragment extends DialogFragment {

    /**
     * Skin number shared by the preselection and the OK handler; starts at 0.
     */
    private int currentValue;
    private View layout;
    private SettingsFragment settingsFragment;

    public BoardsPictureFragment()
    {
        currentValue = 0;
    }

    /**
     * Checks the button with this id when the inflated layout has it, and does nothing otherwise.
     */
    private void setRadioButton(int id)
    {
        View rb = layout.findViewById(id);
        if (rb != null) {
            ((RadioButton) rb).setChecked(true);
        }
    }

    public void setCurrentValue(int value)
    {
        currentValue = value;
    }

    public void setSettingsFragment(SettingsFragment sf) { settingsFragment = sf; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout must exist before the preselection switch below, which searches it for
        // buttons.
        layout = inflater.inflate(R.layout.fragment_boards_picture, (ViewGroup)getActivity().findViewById(R.id.boar_picture_root));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                RadioGroup fieldsGroup = (RadioGroup)layout.findViewById(R.id.fields_group);
                if (fieldsGroup != null) {
                    // Turns the checked id into a skin number: for example, the blue button gives
                    // 2. With nothing checked the id is -1, and the default branch gives 0.
                    switch (fieldsGroup.getCheckedRadioButtonId()) {
                        case R.id.wood_field:
                        {
                            currentValue = 4;
                            break;
                        }
                        case R.id.blue:
                        {
                            currentValue = 2;
                            break;
                        }
                        case R.id.metal:
                        {
                            currentValue = 3;
                            break;
                        }
                        case R.id.brown_1_field:
                        {
                            currentValue = 1;
                            break;
                        }
                        case R.id.default_field:
                        {
                            currentValue = 0;
                            break;
                        }
                        default:
                        {
                            currentValue = 0;
                        }
                    }

                    // Without a settings fragment the choice stays only in currentValue and is
                    // preselected if the dialog is shown again.
                    if (settingsFragment != null) {
                        settingsFragment.setFieldsSkin(currentValue);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        // Preselects the button for currentValue; any value outside 1 to 4 checks the default
        // field button.
        switch (currentValue) {
            case 1:
            {
                setRadioButton(R.id.brown_1_field);
                break;
            }
            case 2:
            {
                setRadioButton(R.id.blue);
                break;
            }
            case 3:
            {
                setRadioButton(R.id.metal);
                break;
            }
            case 4:
            {
                setRadioButton(R.id.wood_field);
                break;
            }
            case 0:
            default:
            {
                setRadioButton(R.id.default_field);
                break;
            }
        }

        builder.setCancelable(false);
        return builder.create();
    }
}
