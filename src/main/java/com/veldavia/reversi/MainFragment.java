/*
 * Shows the board: on every start it sizes the GraphBoard to fit the screen and places the
 * board-button and history-button panels to the right of the board in landscape or below it in
 * portrait. On its first start only, it builds the Game from the board, the shared preferences,
 * the application context and the assets, stores it in MainActivity.game, and gives it localized
 * piece abbreviations and draw messages.
 */
package com.veldavia.reversi;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MainFragment extends Fragment {
    private GraphBoard board;
    private int orientation;
    private int boardSize;
    /**
     * Used unconverted as a pixel left margin for the panels, and through dp() when reserving
     * space for board sizing.
     */
    private int offset = 16;
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;
    private boolean isStart = false;
    private boolean isCreate = false;

    /**
     * Orientation is decided by comparing screen sides. Example: 1080x1920 is portrait, so the
     * size is 1080; 1920x1080 at density 2.0 is landscape, so 72 dp becomes 144 px and the size is
     * 1080 - 144 = 936.
     */
    private void setSize(){
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int size;
        if (screenWidth < screenHeight) {
            size = screenWidth;
            orientation = PORTRAIT;
        }else{
            size = screenHeight - (int) dp(offset * 2 + 40);
            orientation = LANDSCAPE;
        }
        boardSize = size;
        board.setSize(boardSize);
    }

    /**
     * Divides by display density, turning a pixel amount into dp.
     */
    private float px(float px){
        return px / getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Multiplies by display density, turning a dp amount into pixels: dp(40) at density 2.0
     * returns 80.
     */
    private float dp(float dp){
        return dp * getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * initBoard must run first because setSize sets the orientation that both button-layout
     * methods read.
     */
    private void initInterface(){
        initBoard();
        initScrollView();
        initBoardButtons();
        initHistoryButtons();
    }

    private void initBoard() {
        // Looked up through the activity, which works only once the fragment's view is attached,
        // as it is by onStart.
        board = (GraphBoard)getActivity().findViewById(R.id.board);
        setSize();
    }

    private void initScrollView(){
    }

    private void initActButtons(){
        ImageButton button = (ImageButton)getActivity().findViewById(R.id.buttonUnmake);
    }

    /**
     * The panel is anchored to R.id.board; its inner row becomes vertical when it sits to the
     * right of the board and horizontal when it sits below.
     */
    private void initBoardButtons(){
        RelativeLayout newLayout = (RelativeLayout)getActivity().findViewById(R.id.board_buttons);
        LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.board_buttons_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(orientation == LANDSCAPE){
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.board);
            layoutParams.leftMargin = offset;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }else{
            layoutParams.addRule(RelativeLayout.BELOW, R.id.board);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        newLayout.setLayoutParams(layoutParams);
    }

    private void initHistoryButtons(){
        RelativeLayout newLayout = (RelativeLayout)getActivity().findViewById(R.id.history_buttons);
        LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.history_buttons_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(orientation == LANDSCAPE){
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.board);
            layoutParams.leftMargin = offset;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        }else{
            layoutParams.addRule(RelativeLayout.BELOW, R.id.board);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        newLayout.setLayoutParams(layoutParams);
    }

    /**
     * Array order is king, queen, rook, bishop, knight, and Game.setAbbr receives the strings by
     * position.
     */
    public void setAbbr(){
        String[] abbr = {getActivity().getResources().getString(R.string.king_abbr),
                getActivity().getResources().getString(R.string.queen_abbr),
                getActivity().getResources().getString(R.string.rook_abbr),
                getActivity().getResources().getString(R.string.bishop_abbr),
                getActivity().getResources().getString(R.string.knight_abbr)};
        ((MainActivity)getActivity()).game.setAbbr(abbr);
    }

    /**
     * Order is the general draw text, repetition of position, then stalemate, passed to Game by
     * position.
     */
    public void setDrawText(){
        String[] drawText = {getActivity().getResources().getString(R.string.draw_text),
                getActivity().getResources().getString(R.string.repetition_of_position),
                getActivity().getResources().getString(R.string.stalemate)};
        ((MainActivity)getActivity()).game.setDrawText(drawText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStart = true;
        initInterface();
        // Game is built only once per fragment instance, so a later onStart re-lays out the views
        // but keeps the current game.
        if(!isCreate) {
            ((MainActivity)getActivity()).game = new Game(board, getActivity()
                    .getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE),
                    getActivity().getApplicationContext(),
                    getActivity().getAssets());
            setAbbr();
            setDrawText();
            isCreate = true;
        }
    }
}
