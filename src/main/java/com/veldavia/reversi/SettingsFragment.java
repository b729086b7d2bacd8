/*
 * Settings screen bound to the game held by MainActivity. onStart finds the widgets through the
 * activity, fills them from the current GameSettings, and only then attaches listeners. Each
 * checkbox or spinner change calls setSettings, which rebuilds a whole GameSettings from the
 * widgets and hands it to the game. The two skin previews open picture dialogs that report back
 * through setFieldsSkin and setPiecesSkin. A change of language also saves the settings, calls
 * setLocale and recreates the activity, with MainActivity.firstRun keeping the first selection
 * event from doing so.
 */
package com.veldavia.reversi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

public class SettingsFragment extends Fragment {

    private CheckBox soundsSetting;
    private CheckBox lastMoveSetting;
    private CheckBox legalMovesSetting;
    private CheckBox bookSetting;
    private CheckBox autosaveSetting;
    private Spinner gameKindSetting;
    private ImageView fieldsSkinSetting;
    private ImageView figuresSkinSetting;
    private Spinner levelSetting;
    private Spinner langSetting;
    /**
     * Skin indices kept here rather than in a widget, because the previews are plain images;
     * setSettings copies them into the new GameSettings.
     */
    private int currentFieldsSkin;
    private int currentPiecesSkin;
    private boolean firstRun = true;

    /**
     * Kept so the anonymous click listeners can pass this fragment to the dialogs, where a bare
     * "this" would mean the listener itself.
     */
    private SettingsFragment currentFragment = this;

    /**
     * Maps the field-skin index to its preview drawable, e.g. 3 shows the metal image; any index
     * outside 0 to 4 falls back to the default preview.
     */
    private void updateFieldsSkinView() {
        switch (currentFieldsSkin) {
            case 0:
                fieldsSkinSetting.setImageResource(R.drawable.default_field_skin);
                break;
            case 1:
                fieldsSkinSetting.setImageResource(R.drawable.brown_1);
                break;
            case 2:
                fieldsSkinSetting.setImageResource(R.drawable.blue);
                break;
            case 3:
                fieldsSkinSetting.setImageResource(R.drawable.metal);
                break;
            case 4:
                fieldsSkinSetting.setImageResource(R.drawable.wood_field);
                break;
            default:
                fieldsSkinSetting.setImageResource(R.drawable.default_field_skin);
                break;
        }
    }

    /**
     * Same mapping for piece skins over indices 0 to 3, with the default preview for anything
     * else.
     */
    private void updatePiecesSkinView() {
        switch (currentPiecesSkin) {
            case 0:
                figuresSkinSetting.setImageResource(R.drawable.default_figures_skin);
                break;
            case 1:
                figuresSkinSetting.setImageResource(R.drawable.wb_checkers);
                break;
            case 2:
                figuresSkinSetting.setImageResource(R.drawable.wood_checkers);
                break;
            case 3:
                figuresSkinSetting.setImageResource(R.drawable.glass_checkers);
                break;
            default:
                figuresSkinSetting.setImageResource(R.drawable.default_figures_skin);
                break;
        }
    }

    /**
     * Turns the activity's locale code into a spinner position in the same order the language
     * listener and setSettings use, en 0, fr 1, pt 2, ru 3; any other code leaves position 0.
     */
    private void setLanguage() {
        String lang = ((MainActivity)getActivity()).getCurrentLocale();
        int langSpinnerId = 0;
        switch (lang) {
            case "en":
                langSpinnerId = 0;
                break;
            case "fr":
                langSpinnerId = 1;
                break;
            case "pt":
                langSpinnerId = 2;
                break;
            case "ru":
                langSpinnerId = 3;
                break;
        }
        langSetting.setSelection(langSpinnerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Lookups go through the activity, which works here because the fragment's view is
        // attached to the activity by the time onStart runs.
        soundsSetting = (CheckBox)getActivity().findViewById(R.id.sounds_setting);
        lastMoveSetting = (CheckBox)getActivity().findViewById(R.id.last_move_setting);
        legalMovesSetting = (CheckBox)getActivity().findViewById(R.id.legal_moves_setting);
        autosaveSetting = (CheckBox)getActivity().findViewById(R.id.autosave_setting);
        gameKindSetting = (Spinner)getActivity().findViewById(R.id.game_kind_settings);
        fieldsSkinSetting = (ImageView)getActivity().findViewById(R.id.fields_skin_setting);
        figuresSkinSetting = (ImageView)getActivity().findViewById(R.id.figures_skin_setting);
        levelSetting = (Spinner)getActivity().findViewById(R.id.level_setting);
        langSetting = (Spinner)getActivity().findViewById(R.id.lang_setting);

        // These values are written while no listeners are attached yet, so the checkbox calls do
        // not trigger setSettings and write the loaded values straight back.
        GameSettings settings = ((MainActivity)getActivity()).game.getSettings();
        soundsSetting.setChecked(settings.sounds);
        lastMoveSetting.setChecked(settings.lastMove);
        legalMovesSetting.setChecked(settings.legalMoves);
        autosaveSetting.setChecked(settings.autosave);
        gameKindSetting.setSelection(settings.gameKind);
        levelSetting.setSelection(settings.level);

        currentFieldsSkin = settings.fieldsSkin;
        currentPiecesSkin = settings.figuresSkin;

        setLanguage();

        updateFieldsSkinView();
        updatePiecesSkinView();

        // Every listener calls the same setSettings, so any single change saves the full set of
        // current widget values, not just the one that changed.
        soundsSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });
        lastMoveSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });
        legalMovesSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });
        autosaveSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings();
            }
        });
        gameKindSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSettings();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        levelSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSettings();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fieldsSkinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given the current index to show as selected and this fragment to
                // call back with the choice.
                BoardsPictureFragment boardsPictureDialog = new BoardsPictureFragment();
                boardsPictureDialog.setCurrentValue(currentFieldsSkin);
                boardsPictureDialog.setSettingsFragment(currentFragment);
                boardsPictureDialog.show(getFragmentManager(), "boardsPictureDialog");
            }
        });
        figuresSkinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PiecesPictureFragment piecesPictureDialog = new PiecesPictureFragment();
                piecesPictureDialog.setCurrentValue(currentPiecesSkin);
                piecesPictureDialog.setSettingsFragment(currentFragment);
                piecesPictureDialog.show(getFragmentManager(), "piecesPictureDialog");
            }
        });
        // Decodes the position with the same table as setLanguage; an unexpected position keeps
        // "en".
        langSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String lang = "en";
                switch (position) {
                    case 0:
                        lang = "en";
                        break;
                    case 1:
                        lang = "fr";
                        break;
                    case 2:
                        lang = "pt";
                        break;
                    case 3:
                        lang = "ru";
                        break;
                }
                // The first selection event after start only clears firstRun, so filling the
                // spinner cannot recreate the activity in a loop. Later, the activity is recreated
                // only when the chosen code differs from the language loaded in onStart.
                if (!lang.equals(settings.lang) && !((MainActivity)getActivity()).firstRun) {
                    setSettings();
                    ((MainActivity)getActivity()).setLocale(lang);
                    getActivity().recreate();
                }
                ((MainActivity)getActivity()).firstRun = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The skin index is saved through setSettings and then shown through the index switch.
     */
    public void setFieldsSkin(int skin) {
        currentFieldsSkin = skin;
        setSettings();
        updateFieldsSkinView();
    }

    public void setPiecesSkin(int skin) {
        currentPiecesSkin = skin;
        setSettings();
        updatePiecesSkinView();
    }

    /**
     * Needs the widgets bound by onStart, because it reads every one of them. A new GameSettings
     * is built each time, so a field not set here keeps whatever default GameSettings gives it.
     */
    public void setSettings() {
        GameSettings settings = new GameSettings();
        settings.sounds = soundsSetting.isChecked();
        settings.lastMove = lastMoveSetting.isChecked();
        settings.legalMoves = legalMovesSetting.isChecked();
        settings.autosave = autosaveSetting.isChecked();
        settings.gameKind = gameKindSetting.getSelectedItemPosition();
        settings.fieldsSkin = currentFieldsSkin;
        settings.figuresSkin = currentPiecesSkin;
        settings.level = levelSetting.getSelectedItemPosition();
        // Same position-to-code table as the language listener; a position outside 0 to 3 leaves
        // lang unassigned.
        switch (langSetting.getSelectedItemPosition()) {
            case 0:
                settings.lang = "en";
                break;
            case 1:
                settings.lang = "fr";
                break;
            case 2:
                settings.lang = "pt";
                break;
            case 3:
                settings.lang = "ru";
                break;
        }

        ((MainActivity)getActivity()).game.setSettings(settings);
    }
}
