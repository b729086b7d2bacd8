/*
 * Creates and opens the SQLite database of saved games through SQLiteOpenHelper, which calls
 * onCreate the first time the database is opened, so the games table exists before any query. The
 * column-name constants are public so other code can build queries and values with the same names.
 */
package com.veldavia.reversi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReversiDBHelper extends SQLiteOpenHelper {

    public final static String DB_NAME = "chess.db"; // database name
    public final static int DB_VERSION = 1;
    public final static String GAMES_TABLE_NAME = "games"; // game table name
    public final static String GAMES_NAME_COLUMN = "games_name";
    public final static String GAMES_DATE_COLUMN = "games_date";
    public final static String GAMES_WHITE_PLAYER_COLUMN = "games_white_player";
    public final static String GAMES_BLACK_PLAYER_COLUMN = "games_black_player";
    public final static String GAMES_TEXT_COLUMN = "games_text";
    public final static String GAMES_KIND_COLUMN = "games_kind";
    public final static String GAMES_RESULT_COLUMN = "games_result";

    public ReversiDBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the fixed database name and version; the other constructor lets the caller choose both.
     */
    public ReversiDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column gives each saved game a unique, automatically increasing row id; kind is
        // the only integer column and every other field is stored as text.
        String sql = "CREATE TABLE " + GAMES_TABLE_NAME + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + GAMES_NAME_COLUMN + " TEXT, " +
                GAMES_DATE_COLUMN + " TEXT, " + GAMES_WHITE_PLAYER_COLUMN + " TEXT, " +
                GAMES_BLACK_PLAYER_COLUMN + " TEXT, " + GAMES_TEXT_COLUMN + " TEXT, " +
                GAMES_KIND_COLUMN + " INTEGER, " + GAMES_RESULT_COLUMN + " TEXT);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
