package com.veldavia.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Robolectric, its host, does and works it as a user would: touches on the
 * board, menu items, the buttons' onClick, waiting in real time for the computer's thread and
 * timers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    static final int NEW_GAME = 101, SAVED_GAMES = 103, SETTINGS = 104;
    static final int UNDO = 0, ROTATE = 1, KICK = 2, RESIGN = 3, DRAW = 4;
    static final int FIRST = 0, PREV = 1, NEXT = 2, LAST = 3;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    GraphBoard board;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        attach(controller.get());
    }

    void attach(MainActivity newActivity) {
        activity = newActivity;
        idle();
        board = activity.findViewById(R.id.board);
        draw(board);
    }

    void restart() {
        controller.pause().stop().destroy();
        start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            pause(5);
        }
    }

    void waitForMoves(int count) {
        waitFor(() -> board.getCountMoves() >= count);
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel's colour at the centre of the square at 0-based screen column x, row y. */
    int pixel(Bitmap bitmap, int x, int y) {
        // GraphBoard.setSize's offset
        int offset = (int) ((double) (board.getWidth() / 8) * 0.5);
        int field = board.getFieldSize();
        return bitmap.getPixel(offset + x * field + field / 2, offset + y * field + field / 2);
    }

    /** Touches the square at 0-based screen column x, row y, the board drawn as the user sees it. */
    void touch(int x, int y) {
        draw(board);
        int offset = (int) ((double) (board.getWidth() / 8) * 0.5);
        int field = board.getFieldSize();
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                offset + x * field + field / 2f, offset + y * field + field / 2f, 0));
        idle();
    }

    /** Touches the square of a move at column dstX, row dstY (1 to 8) on the unrotated board. */
    void play(int dstX, int dstY) {
        touch(dstX - 1, dstY - 1);
    }

    void playFirstLegal(int color) {
        Move move = legalMoves(board.getPosition(), color).get(0);
        play(move.dstX, move.dstY);
    }

    static List<Move> legalMoves(int[][] position, int color) {
        Board b = new Board();
        b.setPosition(position);
        return new Generator().generate(b, color);
    }

    void click(int layoutId, int index) {
        ((ViewGroup) activity.findViewById(layoutId)).getChildAt(index).performClick();
        idle();
    }

    void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The piece counters as the screen shows them match the pieces of the position. */
    void assertCounters(int[][] position) {
        assertEquals(count(position, 1) + " " + count(position, 2), text(R.id.w_p_count) + " " + text(R.id.b_p_count));
    }

    String string(int id) {
        return activity.getString(id);
    }

    static int count(int[][] position, int color) {
        int n = 0;
        for (int y = 1; y <= 8; y++)
            for (int x = 1; x <= 8; x++)
                if (position[y][x] == color) n++;
        return n;
    }

    static int[][] copy(int[][] position) {
        int[][] c = new int[position.length][];
        for (int i = 0; i < position.length; i++) c[i] = position[i].clone();
        return c;
    }

    /** A position from eight rows, top first: W is colour 1, B colour 2, anything else empty. */
    static int[][] position(String... rows) {
        int[][] p = copy(Types.EMPTY_POSITION);
        for (int y = 1; y <= 8; y++)
            for (int x = 1; x <= 8; x++)
                p[y][x] = Math.max(0, " WB".indexOf(rows[y - 1].charAt(x - 1)));
        return p;
    }

    /** Saved games as white player, black player, result, oldest first. */
    static List<String> savedGames() {
        SQLiteDatabase db = new ReversiDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select games_white_player, games_black_player, games_result from games order by _id", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        return rows;
    }
}
