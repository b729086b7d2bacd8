/*
 * Runs each job of the app end to end on a fresh activity, where the human plays Black (colour 2)
 * against the computer as White (colour 1) until a new-game dialog changes sides. Tests touch
 * squares, press board or history buttons by index, open menu items and dialogs, then wait in real
 * time for the computer's thread before they check the position, counters, toasts, the saved games
 * table, drawn pixels, media players and settings. AppTestBase provides the waiting and the input,
 * and it also builds positions and lists legal moves with the engine so that expected results can
 * be derived independently.
 */
package com.veldavia.reversi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** One test for each job of the app, as a user does it. */
public class JobsTest extends AppTestBase {

    /** A position where, after Black plays column 3 of row 1, White has no move and passes. */
    static final int[][] PASS = position(
            "BW......", "........", "........", "........",
            "........", "........", "........", "BW......");

    @Test
    public void startShowsStartPositionCountersMenuAndBoardButtons() {
        // A fresh start must show the start position, 2 pieces each, three menu items, and the
        // board buttons rather than the history buttons.
        assertArrayEquals(Types.INIT_POSITION, board.getPosition());
        assertEquals("2", text(R.id.w_p_count));
        assertEquals("2", text(R.id.b_p_count));
        assertEquals(3, shadowOf(activity).getOptionsMenu().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_buttons).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.history_buttons).getVisibility());
    }

    @Test
    public void touchPlaysLegalSquareFlipsAndCounts() {
        // The corner is not legal at the start; the short pause gives any wrongly accepted move
        // time to appear before the count is checked.
        touch(0, 0);
        pause(50);
        assertEquals(0, board.getCountMoves());

        // Column 5, row 3 is legal for Black at the start and takes the White piece at column 5,
        // row 4, leaving White 1 and Black 4.
        play(5, 3);
        waitForMoves(1);
        assertEquals(2, board.getPosition()[3][5]);
        assertEquals(2, board.getPosition()[4][5]);
        assertEquals("1", text(R.id.w_p_count));
        assertEquals("4", text(R.id.b_p_count));
    }

    @Test
    public void computerAnswersWithLegalMoveAndPassesWhenItCannotMove() {
        play(5, 3);
        waitForMoves(1);
        // The position is copied before the computer answers, so its move can be checked against
        // the moves that were legal then.
        int[][] before = copy(board.getPosition());
        waitForMoves(2);
        // The second entry of the move string is the computer's answer, and strToMove turns it
        // into columns and rows from 1.
        Move answer = Utils.strToMove(board.getMovesAsString().split(" ")[1]);
        assertTrue(legalMoves(before, 1).stream().anyMatch(m -> m.dstX == answer.dstX && m.dstY == answer.dstY));
        assertEquals(1, board.getPosition()[answer.dstY][answer.dstX]);
        assertEquals(2, board.currentColor);

        // The move count carries on from 2. After Black's move White cannot move, so the count
        // stays at 3 and Black moves again; the pause makes sure no late computer move appears.
        board.setPosition(PASS);
        play(3, 1);
        waitForMoves(3);
        pause(300);
        assertEquals(3, board.getCountMoves());
        assertEquals(2, board.currentColor);
        play(3, 8);
        waitForMoves(4);
    }

    @Test
    public void newGameDialogWhiteBlackCancelAndAutosave() {
        play(5, 3);
        waitForMoves(2);

        // Cancel must leave the running game alone and save nothing.
        menu(NEW_GAME);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, board.getCountMoves());
        assertTrue(savedGames().isEmpty());

        // Confirming the default choice makes the human White: the unfinished game is saved with
        // no result, and the computer as Black opens, leaving 4 Black pieces and White to move.
        newGameAsWhite();
        waitForMoves(1);
        assertEquals(Arrays.asList("Computer|Player|"), savedGames());
        assertEquals(4, count(board.getPosition(), 2));
        assertEquals(1, board.currentColor);

        menu(NEW_GAME);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 makes the human Black again: the count restarts at 0, Black is to move, and the
        // game that was just interrupted is saved with the sides reversed.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pause(300);
        assertEquals(0, board.getCountMoves());
        assertEquals(2, board.currentColor);
        play(5, 3);
        waitForMoves(1);
        assertEquals(Arrays.asList("Computer|Player|", "Player|Computer|"), savedGames());
    }

    @Test
    public void gameOverMessageAndSavedResultMatchFinalPieces() {
        // Black's turns get the first legal move and the computer's turns are waited for, until
        // currentColor is 0 and the game has ended.
        while (board.currentColor != 0) {
            if (board.currentColor == 2) {
                int moves = board.getCountMoves();
                playFirstLegal(2);
                waitFor(() -> board.getCountMoves() > moves);
            }
            pause(5);
        }
        int white = count(board.getPosition(), 1), black = count(board.getPosition(), 2);
        // For example, Black 40 against White 24 expects the win toast and the saved result "0 -
        // 1".
        String message = black > white ? string(R.string.win) : black < white ? string(R.string.lose) : string(R.string.draw_text);
        String result = black > white ? "0 - 1" : black < white ? "1 - 0" : "1/2 - 1/2";
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Computer|Player|" + result), savedGames());
    }

    @Test
    public void undoTakesBackLastMove() {
        play(5, 3);
        waitForMoves(1);
        int[][] afterFirst = copy(board.getPosition());
        waitForMoves(2);
        // One undo after the computer's answer takes back only that answer, restoring the position
        // and counters from after the human's move.
        click(R.id.board_buttons_layout, UNDO);
        assertEquals(1, board.getCountMoves());
        assertArrayEquals(afterFirst, board.getPosition());
        assertCounters(afterFirst);

        // Undo while the computer thinks also stops its timer, which would otherwise fire later.
        click(R.id.board_buttons_layout, UNDO);
        // Level 7 and a timeForMove of 1 make the computer think when the undo arrives; 1.5 s
        // later the searcher's depth must still read 14.
        GameSettings settings = activity.game.getSettings();
        settings.level = 7;
        activity.game.setSettings(settings);
        board.player1.timeForMove = 1;
        play(5, 3);
        waitForMoves(1);
        click(R.id.board_buttons_layout, UNDO);
        pause(1500);
        assertEquals(14, board.player1.searcher.depth);
    }

    @Test
    public void rotatedBoardIsDrawnAndTouchedTurned() {
        // The 180° turn maps board column 5, row 3 to screen column 3, row 5 counted from 0, so
        // touching there plays that move.
        click(R.id.board_buttons_layout, ROTATE);
        touch(3, 5);
        waitForMoves(1);
        assertEquals(2, board.getPosition()[3][5]);
        Bitmap screen = draw(board);
        // The rotated square holds the expected piece colour, while screen column 4, row 2, where
        // that square lies unrotated, does not.
        assertEquals(0xFF111111, pixel(screen, 3, 5));
        assertNotEquals(0xFF111111, pixel(screen, 4, 2));
    }

    @Test
    public void moveNowEndsRunningSearch() {
        // At level 7 the computer has still not answered after 500 ms, and the kick must bring its
        // move within 10 s and hand the turn back to Black.
        GameSettings settings = activity.game.getSettings();
        settings.level = 7;
        activity.game.setSettings(settings);
        play(5, 3);
        waitForMoves(1);
        pause(500);
        assertEquals(1, board.getCountMoves());
        long kicked = System.currentTimeMillis();
        click(R.id.board_buttons_layout, KICK);
        waitForMoves(2);
        assertTrue(System.currentTimeMillis() - kicked < 10000);
        assertEquals(2, board.currentColor);
    }

    @Test
    public void resignLosesAndSavesOpponentsWin() {
        play(5, 3);
        waitForMoves(2);
        // Resigning as Black shows the lose toast, saves "1 - 0" for White and ends the game.
        click(R.id.board_buttons_layout, RESIGN);
        assertEquals(string(R.string.lose), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Computer|Player|1 - 0"), savedGames());
        assertEquals(0, board.currentColor);
    }

    @Test
    public void drawOfferAnsweredOncePerMove() {
        // The first offer is declined with a toast, and a second offer on the same move shows
        // nothing more; after Black's next move, the move count is 3 and an offer is answered
        // again.
        play(5, 3);
        waitForMoves(2);
        click(R.id.board_buttons_layout, DRAW);
        assertEquals(string(R.string.offer_declined), ShadowToast.getTextOfLatestToast());
        click(R.id.board_buttons_layout, DRAW);
        assertEquals(1, ShadowToast.shownToastCount());
        playFirstLegal(2);
        waitForMoves(3);
        click(R.id.board_buttons_layout, DRAW);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Builds each row's view straight from the adapter and joins the white player, black player,
     * date and result columns in that order.
     */
    private List<String> listRows() {
        ListView list = activity.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.white_player_column)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.black_player_column)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.date_column)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.result_column)).getText());
        }
        return rows;
    }

    @Test
    public void savedGamesListShowsEverySavedGame() {
        // The list is expected to show the save date in this day/month/year form.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        play(5, 3);
        waitForMoves(2);
        click(R.id.board_buttons_layout, RESIGN);
        menu(SAVED_GAMES);
        assertEquals(Arrays.asList("Computer|Player|" + today + "|1 - 0"), listRows());

        // Tapping the first row opens that game for replay; a new game with the human as White
        // then follows, and it is lost by resigning and listed below the first as "0 - 1".
        shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(0);
        idle();
        newGameAsWhite();
        waitForMoves(1);
        waitFor(() -> board.currentColor == 1);
        playFirstLegal(1);
        waitForMoves(2);
        click(R.id.board_buttons_layout, RESIGN);
        menu(SAVED_GAMES);
        assertEquals(Arrays.asList("Computer|Player|" + today + "|1 - 0", "Player|Computer|" + today + "|0 - 1"), listRows());
    }

    @Test
    public void replayStepsThroughSavedGameAsPlayed() {
        List<int[][]> played = new ArrayList<>();
        // Black plays on odd moves, and the computer answers on even ones; the position after each
        // of the four moves is kept.
        for (int move = 1; move <= 4; move++) {
            if (move % 2 == 1) playFirstLegal(2);
            waitForMoves(move);
            played.add(copy(board.getPosition()));
        }
        click(R.id.board_buttons_layout, RESIGN);
        menu(SAVED_GAMES);
        shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(0);
        idle();
        // A game opened from the list swaps the board buttons for the history buttons and starts
        // at the start position, and each step must update the board and counters together.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.board_buttons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_buttons).getVisibility());
        assertArrayEquals(Types.INIT_POSITION, board.getPosition());
        assertCounters(Types.INIT_POSITION);
        click(R.id.history_buttons_layout, LAST);
        assertArrayEquals(played.get(3), board.getPosition());
        assertCounters(played.get(3));
        click(R.id.history_buttons_layout, PREV);
        assertArrayEquals(played.get(2), board.getPosition());
        assertCounters(played.get(2));
        click(R.id.history_buttons_layout, FIRST);
        assertArrayEquals(Types.INIT_POSITION, board.getPosition());
        assertCounters(Types.INIT_POSITION);
        click(R.id.history_buttons_layout, NEXT);
        assertArrayEquals(played.get(0), board.getPosition());
        assertCounters(played.get(0));
    }

    @Test
    public void settingsApplyAndSurviveRestart() {
        // These clicks turn sounds off, legal-move hints on and autosave off, and the spinner
        // picks level index 3; with autosave off, the resign below saves nothing.
        menu(SETTINGS);
        ((CheckBox) activity.findViewById(R.id.sounds_setting)).performClick();
        ((CheckBox) activity.findViewById(R.id.legal_moves_setting)).performClick();
        ((CheckBox) activity.findViewById(R.id.autosave_setting)).performClick();
        ((Spinner) activity.findViewById(R.id.level_setting)).setSelection(3);
        idle();
        assertTrue(board.legalMoves);
        play(5, 3);
        waitForMoves(2);
        click(R.id.board_buttons_layout, RESIGN);
        assertTrue(savedGames().isEmpty());

        // After a restart, each changed setting and the untouched lastMove must come back from
        // storage and show in the settings screen.
        restart();
        GameSettings settings = activity.game.getSettings();
        assertFalse(settings.sounds);
        assertTrue(settings.lastMove);
        assertTrue(settings.legalMoves);
        assertFalse(settings.autosave);
        assertEquals(3, settings.level);
        assertTrue(board.legalMoves);
        menu(SETTINGS);
        assertTrue(((CheckBox) activity.findViewById(R.id.legal_moves_setting)).isChecked());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.level_setting)).getSelectedItemPosition());
    }

    /**
     * Opens a preview's skin dialog, picks a choice in it, then presses the given button, OK or
     * Cancel.
     */
    private void chooseSkin(int previewId, int choiceId, int button) {
        activity.findViewById(previewId).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(choiceId).performClick();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void skinDialogsApplyOnOkAndKeepOnCancel() {
        menu(SETTINGS);
        chooseSkin(R.id.fields_skin_setting, R.id.metal, DialogInterface.BUTTON_POSITIVE);
        // Metal fields give the board's pixel at (1,1) this colour; choosing blue and cancelling
        // must leave it. The stored indices for metal fields and wood checkers are 3 and 2.
        assertEquals(0xFF78909C, draw(board).getPixel(1, 1));
        chooseSkin(R.id.fields_skin_setting, R.id.blue, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0xFF78909C, draw(board).getPixel(1, 1));
        chooseSkin(R.id.figures_skin_setting, R.id.wood_checkers, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF5D3A1A, pixel(draw(board), 3, 3));
        assertEquals(3, activity.game.getSettings().fieldsSkin);
        assertEquals(2, activity.game.getSettings().figuresSkin);
    }

    @Test
    public void languageChangeRecreatesScreenAndStays() {
        menu(SETTINGS);
        ((Spinner) activity.findViewById(R.id.lang_setting)).setSelection(1);
        idle();
        attach(controller.get());
        assertEquals("Nouvelle partie", shadowOf(activity).getOptionsMenu().getItem(0).getTitle().toString());
        assertEquals("Blancs :", ((TextView) ((ViewGroup) activity.findViewById(R.id.w_p_count).getParent()).getChildAt(0)).getText().toString());

        restart();
        assertEquals("Nouvelle partie", shadowOf(activity).getOptionsMenu().getItem(0).getTitle().toString());
        assertEquals("fr", activity.game.getSettings().lang);
    }

    @Test
    public void soundsPlayWhenOnAndNotWhenOff() {
        // Each sound source gets empty media info so it can be prepared, and each created player's
        // shadow is collected; collect records the resource ids of players that are currently
        // started.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<Integer> played = new ArrayList<>();
        Runnable collect = () -> {
            played.clear();
            for (ShadowMediaPlayer p : new ArrayList<>(players))
                if (p.getState() == ShadowMediaPlayer.State.STARTED) played.add(p.getSourceResId());
        };

        // On the PASS position Black's two moves end the game with the move and applause sounds.
        // Two seconds of looper time then bring every player to END.
        board.setPosition(PASS);
        play(3, 1);
        waitForMoves(1);
        play(3, 8);
        waitFor(() -> { collect.run(); return played.containsAll(Arrays.asList(R.raw.move, R.raw.applause)); });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
        newGameAsWhite();
        waitFor(() -> { collect.run(); return played.contains(R.raw.new_game); });
        waitForMoves(1);
        click(R.id.board_buttons_layout, RESIGN);
        waitFor(() -> { collect.run(); return played.contains(R.raw.game_over); });

        // With sounds off, a new game and the computer's move must create no player at all.
        GameSettings settings = activity.game.getSettings();
        settings.sounds = false;
        activity.game.setSettings(settings);
        players.clear();
        newGameAsWhite();
        waitForMoves(1);
        pause(300);
        assertTrue(players.isEmpty());
    }

    /**
     * Confirms the default choice, making the human White, and returns the latest dialog
     * afterwards, which is the ad dialog when one follows.
     */
    private AlertDialog newGameAsWhite() {
        menu(NEW_GAME);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void interstitialShownEverySecondNewGameAndReloaded() {
        // Ads come with every second new game: the first confirm leaves the new-game dialog as the
        // latest dialog, the second shows a distinct "Ad" dialog, and the pattern repeats with a
        // fresh ad object.
        assertEquals(string(R.string.new_game), shadowOf(newGameAsWhite()).getTitle().toString());
        AlertDialog ad = newGameAsWhite();
        assertEquals("Ad", shadowOf(ad).getTitle().toString());
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle();
        assertEquals(string(R.string.new_game), shadowOf(newGameAsWhite()).getTitle().toString());
        AlertDialog next = newGameAsWhite();
        assertEquals("Ad", shadowOf(next).getTitle().toString());
        assertNotSame(ad, next);
    }
}
