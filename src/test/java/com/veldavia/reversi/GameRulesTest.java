/*
 * Exercises whole-game rules through the running app: replaying a stored move string across a
 * pass, deciding the result from the final pieces, resigning, and storing settings. Tests insert
 * rows or change settings directly, then drive the activity as AppTestBase does and read back the
 * board, toasts, the games table or the shared preferences.
 */
package com.veldavia.reversi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The rules of the game as a whole: replay, game over, resign and settings. */
public class GameRulesTest extends AppTestBase {

    @Test
    public void replayOfStoredGameFollowsPass() {
        // After eight moves Black (2) has no move: White plays 52 twice in a row, then Black 61.
        ContentValues game = new ContentValues();
        // Moves are stored as row then column from 0, separated by spaces.
        game.put("games_text", "24 25 26 16 42 27 07 05 52 61");
        game.put("games_kind", 0);
        long id = new ReversiDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("games", null, game);

        activity.loadGameFromDB(id);
        click(R.id.history_buttons_layout, LAST);
        // Ten stored entries give a move count of 10, so the pass itself adds no entry.
        assertEquals(10, board.getCountMoves());
        assertArrayEquals(position(
                ".....W.B", "......B.", "....BBWW", "...BB...",
                "..BBB...", "..B.....", ".B......", "........"), board.getPosition());
    }

    @Test
    public void gameOverResultComesFromFinalPieces() {
        // Each case gives rows 1 and 8, the expected toast and the saved row; after Black takes
        // column 2 Black has 3 pieces against White's 0, 3 or 4.
        String[][] cases = {
                {"BW......", "........", string(R.string.win), "Computer|Player|0 - 1"},
                {"BW......", "WWW.....", string(R.string.draw_text), "Computer|Player|1/2 - 1/2"},
                {"BW......", "WWWW....", string(R.string.lose), "Computer|Player|1 - 0"},
        };
        for (String[] c : cases) {
            // A new game per case makes its result the last saved row.
            activity.newGameBlack();
            board.setPosition(position(c[0], "........", "........", "........",
                    "........", "........", "........", c[1]));
            play(3, 1);
            // currentColor 0 means neither side is to move, that is, the game is over.
            waitFor(() -> board.currentColor == 0);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            List<String> saved = savedGames();
            assertEquals(c[3], saved.get(saved.size() - 1));
        }
    }

    @Test
    public void resignCountsOnlyAfterFirstMoveAndSavesHumanColour() {
        // Resigning before any move shows no toast and saves nothing.
        click(R.id.board_buttons_layout, RESIGN);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(savedGames().isEmpty());

        // With the human as White the computer moves first, so the test waits for White's turn
        // before resigning; the saved "0 - 1" gives the win to Black, the computer.
        activity.newGameWhite();
        waitFor(() -> board.currentColor == 1);
        click(R.id.board_buttons_layout, RESIGN);
        assertEquals(Arrays.asList("Player|Computer|0 - 1"), savedGames());
    }

    @Test
    public void settingsSavedAndLoadedUnderSameKeysAndTypes() {
        GameSettings s = activity.game.getSettings();
        s.sounds = false;
        s.lastMove = false;
        s.legalMoves = true;
        s.autosave = false;
        s.fieldsSkin = 4;
        s.figuresSkin = 3;
        s.level = 5;
        s.lang = "pt";
        activity.game.setSettings(s);
        SharedPreferences prefs = activity.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
        // getAll returns level and fieldsSkin as Long values and gameKind as an Integer, so the
        // assertions pin the stored types as well as the values.
        assertEquals(5L, prefs.getAll().get("level"));
        assertEquals(4L, prefs.getAll().get("fieldsSkin"));
        assertEquals(0, prefs.getAll().get("gameKind"));

        // After a restart the settings must load from the same keys, and the lang value "pt" must
        // switch the app's string resources.
        restart();
        GameSettings loaded = activity.game.getSettings();
        assertEquals(Arrays.asList(false, false, true, false, 0, 4, 3, 5, "pt"),
                Arrays.asList(loaded.sounds, loaded.lastMove, loaded.legalMoves, loaded.autosave,
                        loaded.gameKind, loaded.fieldsSkin, loaded.figuresSkin, loaded.level, loaded.lang));
        assertEquals("Novo jogo", string(R.string.new_game));
    }
}
