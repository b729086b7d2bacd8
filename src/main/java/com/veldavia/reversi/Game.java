/*
 * Runs one reversi game between the on-screen GraphBoard and the computer Player. The constructor
 * loads options from SharedPreferences over built-in defaults, builds a Generator, Evaluater,
 * NegaScoutSearcher and Player that share one Generator, links them to the board and applies the
 * options. The board reports each move and the game end through listeners, which refresh the piece
 * counters, play sounds, judge the result and call finishGame. finishGame stops the search and,
 * with autosave on and moves made, inserts the game into the SQLite games table, from which
 * loadGameFromDB replays a stored game in History mode.
 */
package com.veldavia.reversi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class Game {

    private final int INTERNATIONAL_CHECKERS = 3;

    /**
     * Preferences file name for callers; this class itself only uses the SharedPreferences
     * instance given to the constructor.
     */
    public static final String APP_PREFERENCES = "settings";

    private GraphBoard board;
    /**
     * False while a game is running; newGame checks it so that an unfinished game is first closed
     * with GameResult.None.
     */
    private boolean gameOver = false;
    private SharedPreferences preferences;
    private SQLiteDatabase db;
    private Context context;
    private AssetManager assetManager;
    /**
     * Kind of the game on the board, taken from settings at construction and in newGame, or from
     * the stored row in loadGameFromDB, so changing the setting does not alter a game already
     * under way.
     */
    private int currentGameKind;
    /**
     * Outcome stored by finishGame and turned into text by gamesResultToString when the game is
     * saved.
     */
    private GameResult result;

    /**
     * Set by draw and cleared by onMoveHandler, so the user can offer a draw at most once per
     * move.
     */
    private boolean isDrawOffer = false;

    private Evaluater evaluater;

    private GameSettings settings;

    private NegaScoutSearcher searcher;

    /**
     * The computer side; its color is the computer's colour, and getUserColor returns the other
     * one.
     */
    private Player player;

    private Generator generator;

    private String[] drawText;

    public Game(GraphBoard board, SharedPreferences preferences, Context context, AssetManager assetManager) {
        this.assetManager = assetManager;
        this.preferences = preferences;
        // Defaults must exist before loadSettings, which overrides only the keys present in the
        // preferences.
        setDefaultSettings();
        loadSettings();
        this.currentGameKind = settings.gameKind;
        // Created in dependency order: the searcher needs generator and evaluater, and the player
        // needs searcher and generator.
        createGenerator();
        createEvaluater();
        createSearcher();
        createPlayer();

        this.board = board;

        // initBoard uses both board and player, so it has to follow createPlayer and the board
        // assignment.
        initBoard(BoardMode.CompVsHuman);

        board.setOnMoveListener(new OnMoveListener() {
            @Override
            public void onMove() {
                onMoveHandler();
            }
        });

        board.setOnGameOverListener(new OnGameOverListener() {
            @Override
            public void onGameOver(int reason) {
                onGameOverHandler(reason);
            }
        });

        applySettings();
        this.context = context;
        // Opens the writable database used by saveInDB and loadGameFromDB; updateCounters then
        // shows the counts for the starting position.
        db = new ReversiDBHelper(context).getWritableDatabase();
        updateCounters();
    }

    /**
     * Plays a raw sound resource on a new thread when sounds are enabled; the anonymous Thread
     * keeps its own copy of id through setId, and each MediaPlayer releases itself when playback
     * completes. If MediaPlayer.create returns null, nothing is played.
     */
    private void playSound(final int id) {
        if (settings.sounds) {
            Thread t = new Thread() {
                private int id;

                public Thread setId(int id) {
                    this.id = id;
                    return this;
                }

                public void run() {
                    MediaPlayer mp = MediaPlayer.create(context, id);
                    if (mp != null) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                }
            }.setId(id);
            t.start();
        }
    }

    /**
     * Maps settings.level 0 to 7 onto search depth and move time, e.g. level 3 gives depth 6 and
     * timeForMove 10; any other level leaves both values unchanged, and nothing happens before
     * searcher and player exist.
     */
    private void setLevel() {
        if (searcher != null && player != null) {
            switch (settings.level) {
            case 0:
                searcher.depth = 0;
                player.timeForMove = 1;
                break;
            case 1:
                searcher.depth = 2;
                player.timeForMove = 3;
                break;
            case 2:
                searcher.depth = 4;
                player.timeForMove = 5;
                break;
            case 3:
                searcher.depth = 6;
                player.timeForMove = 10;
                break;
            case 4:
                searcher.depth = 8;
                player.timeForMove = 10;
                break;
            case 5:
                searcher.depth = 10;
                player.timeForMove = 10;
                break;
            case 6:
                searcher.depth = 12;
                player.timeForMove = 30;
                break;
            case 7:
                searcher.depth = 14;
                player.timeForMove = 60;
                break;
            }
        }
    }

    /**
     * Pushes display options and the level to board and engine; gameKind is not applied here and
     * only takes effect through currentGameKind on the next newGame.
     */
    private void applySettings() {
        board.lastMove = settings.lastMove;
        board.legalMoves = settings.legalMoves;
        setLevel();

        board.setFieldsSkin(settings.fieldsSkin);

        board.setFiguresSkin(settings.figuresSkin);

    }

    /**
     * Missing keys keep their defaults; skins and level are stored as long values by saveSettings
     * and are narrowed back to int here.
     */
    private void loadSettings() {
        if (preferences.contains("sounds"))
            settings.sounds = preferences.getBoolean("sounds", settings.sounds);
        if (preferences.contains("lastMove"))
            settings.lastMove = preferences.getBoolean("lastMove",
                    settings.lastMove);
        if (preferences.contains("legalMoves"))
            settings.legalMoves = preferences.getBoolean("legalMoves",
                    settings.legalMoves);
        if (preferences.contains("autosave"))
            settings.autosave = preferences.getBoolean("autosave",
                    settings.autosave);
        if (preferences.contains("gameKind"))
            settings.gameKind = preferences.getInt("gameKind", settings.gameKind);
        if (preferences.contains("fieldsSkin"))
            settings.fieldsSkin = (int) preferences.getLong("fieldsSkin",
                    settings.fieldsSkin);
        if (preferences.contains("figuresSkin"))
            settings.figuresSkin = (int) preferences.getLong("figuresSkin",
                    settings.figuresSkin);
        if (preferences.contains("level"))
            settings.level = (int) preferences.getLong("level", settings.level);

        if (preferences.contains("book"))
            settings.useOpeningsBook = preferences.getBoolean("book",
                    settings.useOpeningsBook);
        if (preferences.contains("lang"))
            settings.lang = preferences.getString("lang", settings.lang);
    }

    /**
     * Writes the same keys and types that loadSettings reads; apply() commits asynchronously.
     */
    private void saveSettings() {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("sounds", settings.sounds);
        ed.putBoolean("lastMove", settings.lastMove);
        ed.putBoolean("legalMoves", settings.legalMoves);
        ed.putBoolean("autosave", settings.autosave);
        ed.putInt("gameKind", settings.gameKind);
        ed.putLong("fieldsSkin", settings.fieldsSkin);
        ed.putLong("figuresSkin", settings.figuresSkin);
        ed.putLong("level", settings.level);
        ed.putBoolean("book", settings.useOpeningsBook);
        ed.putString("lang", settings.lang);
        ed.apply();
    }

    private void setDefaultSettings() {
        settings = new GameSettings();
        settings.sounds = true;
        settings.lastMove = true;
        settings.legalMoves = false;
        settings.autosave = true;
        settings.gameKind = 0;
        settings.fieldsSkin = 0;
        settings.figuresSkin = 0;
        settings.level = 0;

        settings.useOpeningsBook = true;
        settings.lang = "en";
    }

    private void createGenerator() {
        generator = new Generator();
    }

    private void createEvaluater() {
        evaluater = new Evaluater();
    }

    /**
     * The search window starts as the full score range; depth 6 is overwritten by setLevel
     * whenever applySettings runs.
     */
    private void createSearcher() {
        searcher = new NegaScoutSearcher();

        searcher.generator = generator;
        searcher.evaluater = evaluater;
        searcher.alpha = Types.MIN_SCORE;
        searcher.beta = Types.MAX_SCORE;
        searcher.depth = 6;
    }

    private void createPlayer() {
        player = new Player(Types.WHITE_PIECE);
        player.searcher = searcher;
        player.generator = generator;
    }

    /**
     * Resets the board, links it to the shared generator and the computer player, and gives the
     * first move to black.
     */
    private void initBoard(BoardMode mode) {
        board.reset();
        board.generator = generator;
        board.player1 = player;
        board.mode = mode;
        board.currentColor = Types.BLACK_PIECE;
        player.graphBoard = board;
    }

    private void setPosition(int[][] pos) {
        board.setPosition(pos);
        player.setPosition(pos);
    }

    /**
     * Closes any running game, rebuilds all engine objects from the current settings, then seats
     * the computer according to mode. In HumanVsComp the computer takes black and, since black
     * moves first, starts searching at once; in CompVsHuman it takes white and waits; in
     * HumanVsHuman player1 is cleared.
     */
    private void newGame(BoardMode mode) {
        // An unfinished game ends as GameResult.None, which saveInDB may store with an empty
        // result string.
        if (!gameOver)
            finishGame(GameResult.None);
        gameOver = false;

        currentGameKind = settings.gameKind;
        createGenerator();
        createEvaluater();
        createSearcher();
        createPlayer();

        initBoard(mode);
        applySettings();
        player.randomMove = true;
        player.setPosition(Types.INIT_POSITION);
        playSound(R.raw.new_game);
        updateCounters();

        switch (mode) {
        case HumanVsHuman:
            board.player1 = null;
            break;
        case HumanVsComp:
            player.color = Types.BLACK_PIECE;
            player.search();
            break;
        case CompVsHuman:
            player.color = Types.WHITE_PIECE;
            break;
        }
    }

    /**
     * Inserts a row only with autosave on and at least one move made. The user's name goes with
     * the user's colour: with the computer white, getUserColor is black, so white gets comp_name
     * and black gets my_name.
     */
    private void saveInDB() {
        if (settings.autosave && board.getCountMoves() > 0) {
            String wp = context.getResources().getString(R.string.my_name);
            String bp = context.getResources().getString(R.string.comp_name);

            if (getUserColor() == Types.BLACK_PIECE) {
                wp = context.getResources().getString(R.string.comp_name);
                bp = context.getResources().getString(R.string.my_name);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            ContentValues cv = new ContentValues();
            cv.put("games_white_player", wp);
            cv.put("games_black_player", bp);

            cv.put("games_date", sdf.format(System.currentTimeMillis()));
            cv.put("games_result", gamesResultToString());
            cv.put("games_text", board.getMovesAsString());
            cv.put("games_kind", settings.gameKind);
            db.insert("games", "games_name", cv);
        }
    }

    /**
     * Only WhiteWin, BlackWin and Draw produce text; None and the other draw kinds give an empty
     * string. It is reached through finishGame, after this.result has been set.
     */
    private String gamesResultToString() {
        String result = "";
        switch (this.result) {
        case WhiteWin:
            result = "1 - 0";
            break;
        case BlackWin:
            result = "0 - 1";
            break;
        case Draw:
            result = "1/2 - 1/2";
            break;
        }
        return result;
    }

    /**
     * The result sign comes from evaluater.evaluate(1) on the final position of the board: zero is
     * a draw, positive is WhiteWin. A win message is shown when the sign favours the side opposite
     * player.color.
     */
    private void onGameOverHandler(int reason) {
        GameResult gameResult = GameResult.None;

        evaluater.board = new Board();
        evaluater.board.setPosition(board.getPosition());
        float res = evaluater.evaluate(Types.WHITE_PIECE);
        // A draw shows only the draw text and plays no sound.
        if (res == 0.0f) {
            gameResult = GameResult.Draw;
            showMessage(context.getResources().getString(R.string.draw_text));
        } else
            gameResult = res > 0 ? GameResult.WhiteWin : GameResult.BlackWin;

        if (res != 0) {
            if ((res > 0 && player.color == Types.BLACK_PIECE)
                    || (res < 0 && player.color == Types.WHITE_PIECE)) {
                playSound(R.raw.applause);
                showMessage(context.getResources().getString(R.string.win));
            } else {
                playSound(R.raw.game_over);
                showMessage(context.getResources().getString(R.string.lose));
            }
        }

        finishGame(gameResult);
    }

    private void showMessage(String s) {
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Runs after every board move: a new move allows a fresh draw offer, and the pieces are
     * recounted.
     */
    private void onMoveHandler() {
        isDrawOffer = false;
        playSound(R.raw.move);
        updateCounters();
    }

    /**
     * Counts white and black pieces over rows and columns 1 to 8 and writes the totals to the two
     * counter views of the current activity; a view that is not found is skipped.
     */
    private void updateCounters() {
        int[][] position = board.getPosition();
        int w = 0;
        int b = 0;
        for (int i = 1; i <= 8; i++)
            for (int j = 1; j <= 8; j++) {
                if (position[i][j] == Types.WHITE_PIECE)
                    w += 1;
                else if (position[i][j] == Types.BLACK_PIECE)
                    b += 1;
            }

        TextView wtv = (TextView) MainActivity.currentActivity.findViewById(R.id.w_p_count);

        if (wtv != null)
            wtv.setText(Integer.toString(w));

        TextView btv = (TextView) MainActivity.currentActivity.findViewById(R.id.b_p_count);

        if (btv != null)
            btv.setText(Integer.toString(b));
    }

    public int getUserColor() {
        return player.color == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE;
    }

    public int getCompColor() {
        return player.color;
    }

    public void newGameWhite() {
        newGame(BoardMode.HumanVsComp);
    }

    public void newGameBlack() {
        newGame(BoardMode.CompVsHuman);
    }

    /**
     * Marks the game over, records the result, stops any search, clears board.currentColor and
     * saves through saveInDB.
     */
    public void finishGame(GameResult result) {
        gameOver = true;
        this.result = result;
        player.stopSearch();
        board.currentColor = 0;
        saveInDB();
    }

    public void unmakeMove() {
        board.unmakeMove();
        updateCounters();
    }

    public void rotateBoard() {
        board.rotate();
    }

    public void setRotate(boolean rotate) {
        board.setRotate(rotate);
    }

    /**
     * Asks the computer to move now, but only while the game is running.
     */
    public void forceMove() {
        if (!gameOver)
            player.forceMove();
    }

    /**
     * Works only in a running game with at least one move; the user loses, so a white user yields
     * BlackWin and a black user WhiteWin.
     */
    public void resign() {
        if ( !gameOver
                && board.getCountMoves() > 0) {
            playSound(R.raw.game_over);
            showMessage(context.getResources().getString(R.string.lose));
            finishGame(getUserColor() == Types.WHITE_PIECE ? GameResult.BlackWin
                    : GameResult.WhiteWin);
        }
    }

    /**
     * Needs a running game, at least one move and no offer since the last move; the computer's
     * acceptDraw chooses between ending as Draw and a declined message. With no player, no message
     * is shown, yet the offer still counts.
     */
    public void draw() {
        String text = "";
        if (!isDrawOffer && !gameOver && board.getCountMoves() > 0) {
            isDrawOffer = true;
            if (player != null) {
                if (player.acceptDraw()) {
                    text = context.getResources().getString(R.string.draw_text);
                    finishGame(GameResult.Draw);
                } else
                    text = context.getResources().getString(R.string.offer_declined);
                showMessage(text);
            }

        }
    }

    /**
     * firstMove, lastMove, nextMove and prevMove step through the board's history; each one
     * recounts the pieces for the position shown.
     */
    public void firstMove() {
        board.firstMove();
        updateCounters();
    }

    public void lastMove() {
        board.lastMove();
        updateCounters();
    }

    public void nextMove() {
        board.nextMove();
        updateCounters();
    }

    public void prevMove() {
        board.prevMove();
        updateCounters();
    }

    /**
     * Copies every option except useOpeningsBook, which keeps its current value, then saves and
     * applies them; gameKind waits for the next newGame.
     */
    public void setSettings(GameSettings other) {
        settings.autosave = other.autosave;
        settings.gameKind = other.gameKind;
        settings.fieldsSkin = other.fieldsSkin;
        settings.figuresSkin = other.figuresSkin;
        settings.lastMove = other.lastMove;
        settings.legalMoves = other.legalMoves;
        settings.level = other.level;
        settings.sounds = other.sounds;
        settings.lang = other.lang;
        saveSettings();
        applySettings();
    }

    /**
     * Returns a fresh copy, so changes by the caller have no effect until they are passed to
     * setSettings.
     */
    public GameSettings getSettings() {
        GameSettings result = new GameSettings();
        result.autosave = settings.autosave;
        result.fieldsSkin = settings.fieldsSkin;
        result.figuresSkin = settings.figuresSkin;
        result.gameKind = settings.gameKind;
        result.lastMove = settings.lastMove;
        result.legalMoves = settings.legalMoves;
        result.level = settings.level;
        result.sounds = settings.sounds;
        result.useOpeningsBook = settings.useOpeningsBook;
        result.lang = settings.lang;
        return result;
    }

    /**
     * With a matching row, this stops the search, takes the stored game kind, gives board and
     * searcher a new generator, puts the board in History mode, replays the stored move text and
     * clears rotation. An unknown id leaves the board unchanged; the cursor is closed either way.
     */
    public void loadGameFromDB(long id) {
        Cursor cursor = db.rawQuery(
                "select * from games where _id = " + Long.toString(id), null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            player.stopSearch();
            currentGameKind = cursor.getInt(cursor.getColumnIndex("games_kind"));
            createGenerator();
            board.generator = generator;
            searcher.generator = generator;
            initBoard(BoardMode.History);
            String text = cursor.getString(cursor.getColumnIndex("games_text"));
            board.setMovesFromString(text, 2);
            board.setRotate(false);
            updateCounters();
        }
        cursor.close();
    }

    public void setAbbr(String[] abbr) {
        board.setAbbr(abbr);
    }

    public void setDrawText(String[] text) {
        drawText = text;
    }

    public void setGameTextView(TextView gtv) {

    }

}
