package com.veldavia.reversi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Graphical representation of the board, including user input.
 */
public class GraphBoard extends View {
    /**
     * Value for highlighting a checker selection.
     */
    private final int SELECTION_COLOR = 0xBB00FF00;
    /**
     * Value for highlighting legal move destinations.
     */
    private final int LEGAL_MOVES_COLOR = 0xDDFFFF00;
    /**
     * Line width of fields.
     */
    private final int LINE_WIDTH = 2;
    /**
     * Offset of first field
     */
    private int FIELD_OFFSET = 10;

    /**
     * The internal representation of the board.
     */
    private Board fBoard;
    /**
     * Pre-drawn bitmap with the images for the fields of the board.
     */
    private Bitmap currentFieldsSkin;
    /**
     * Pre-drawn bitmap with the images for the pieces on the board.
     */
    private Bitmap currentFiguresSkin;
    /**
     * Canvas, where the board is drawn.
     */
    private Canvas canvas;
    /**
     * Move waiting to be made after the animation.
     */
    private Move currentMove;
    /**
     * Selected field.
     */
    private int currentField;
    /**
     * Pixel size of one field.
     */
    private int fieldSize;
    /**
     * Size (width) of fields in field bitmap.
     */
    private int fSkinSizeField;
    /**
     * Size (width) of pieces in field bitmap.
     */
    private int fSkinSizePiece;
    /**
     * Size of view in pixels.
     */
    private int viewSize = 0;
    /**
     * Timer for the move animation.
     */
    private Timer animationTimer;
    /**
     * Task run by the animation timer.
     */
    private AnimationTimerTask animationTimerTask;
    /**
     * Handler for animations on the main thread.
     */
    private Handler animationHandler;
    /**
     * If animation mode is active.
     */
    public boolean animation;
    /**
     * Animation speed for checkers.
     */
    private int animationSpeed = 10;
    /**
     * Move generator.
     */
    public Generator generator;
    /**
     * Mode of board (Human vs. Computer, Hot-seat, …).
     */
    public BoardMode mode;
    /**
     * List for all selected fields.
     */
    private ArrayList<SelectFieldCoord> selectFields;
    /**
     * List for possible fields.
     */
    private ArrayList<SelectFieldCoord> legalMovesFields;
    /**
     * List for hidden fields in drawing.
     */
    private ArrayList<FieldCoord> hiddenFigures;
    /**
     * If legal moves should be shown.
     */
    public boolean legalMoves;
    /**
     * If last moved pieces should be highlighted.
     */
    public boolean lastMove;
    /**
     * If an international board is selected.
     */
    private boolean internationalBoard;
    /**
     * Current player color to make the next move.
     */
    public int currentColor;
    /**
     * Have listeners on each move
     */
    private OnMoveListener moveListener;
    /**
     * Have listeners on game over.
     */
    private OnGameOverListener gameOverListener;
    /**
     * If we should rotate the view.
     */
    private boolean isRotation = false;
    /**
     * If an animation is running.
     */
    private boolean isAnimation;
    /**
     * Horizontal animation checker position.
     */
    private int animationCheckerLeft = 0;
    /**
     * Vertical animation checker position
     */
    private int animationCheckerTop = 0;
    /**
     * Animation step width.
     */
    private int animationStep = 10;
    /**
     * Chess clock for the white player.
     */
    public ChessClock whiteClock;
    /**
     * Chess clock for the black player.
     */
    public ChessClock blackClock;
    /**
     * Abbreviations for the pieces.
     */
    private String[] abbr;

    /**
     * First Computer Player.
     */
    public Player player1;
    /**
     * Second Computer Player.
     */
    public Player player2;
    /**
     * Position keys for player 1 (white).
     */
    private long[] whiteKeys = new long[255];
    /**
     * Position keys for player 2 (black).
     */
    private long[] blackKeys = new long[255];
    /**
     * How many times white repeated a move.
     */
    private int whiteRepeatCount = 0;
    /**
     * How many times black repeated a move.
     */
    private int blackRepeatCount = 0;
    /**
     * Current move in game review.
     */
    private int currentGameMove = 0;
    /**
     * If the field skin is drawn as tiles instead of one image.
     */
    private boolean tile = true;
    /**
     * List of all played and historic moves.
     */
    private List<Move> gameMoves;

    /**
     * Creates a new GraphBoard with the Valid Set Attributes.
     *
     * @param context   The Context representation 
     * @param attrs     The Attribute Set
     */
    public GraphBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSkins();
        initBoard();
    }

    /**
     * Method handling screen touches on the GraphBoard.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches are ignored while an animation is pending, so a second move cannot start
            // before the queued one is made.
            if (!isAnimation) {
                userTapped(event);
            }
        }
        // The event is always consumed, including when it is ignored. This keeps the view
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * Set position of the pieces in the fBoard.
     * 
     * @param pos   Position as integer array
     */
    public void setPosition(int[][] pos) {
        fBoard.setPosition(pos);
        invalidate();
    }

    /**
     * Set short piece names for saving to string format.
     * 
     * @param abbr  String array with abbreviations
     */
    public void setAbbr(String[] abbr) {
        this.abbr = abbr;
    }

    /**
     * Returns list of previous moves in string format.
     * 
     * @return String of all previous moves separated by space.
     */
    public String getMovesAsString() {
        return fBoard.getMovesAsString();
    }

    /**
     * Creates a virtual board to check if moves are valid.
     * 
     * @return  true, if the moves were loaded, false otherwise
     */
    public boolean setMovesFromString(String strMoves, int moverColor) {
        String[] moves = strMoves.split(" ");
        if (moves.length <= 0 || generator == null) {
            return false;
        }
        gameMoves = new LinkedList<Move>();
        // History mode stops userTapped from accepting moves, since only the human modes pass its
        // check.
        mode = BoardMode.History;
        currentColor = moverColor;
        Board board = new Board();
        for (int i = 0; i < moves.length; i++) {
            Move move = Utils.strToMove(moves[i]);
            List<Move> list = generator.generate(board, moverColor);
            // A side with no legal move passes, as in play, and the other colour moves instead.
            if (list.size() == 0) {
                moverColor = (moverColor == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE);
                list = generator.generate(board, moverColor);
            }
            for (int j = 0; j < list.size(); j++) {
                Move lMove = list.get(j);
                // Moves are matched on destination only; the source square is not compared. If no
                // generated move matches, the entry is skipped, but the colour still alternates.
                if (move.dstX == lMove.dstX && move.dstY == lMove.dstY) {
                    board.makeMove(lMove);
                    gameMoves.add(lMove);
                    break;
                }
            }
            // The turn passes to the other colour after every entry.
            if (moverColor == Types.WHITE_PIECE) {
                moverColor = Types.BLACK_PIECE;
            } else {
                moverColor = Types.WHITE_PIECE;
            }
        }
        // The moves were only checked on the temporary board. firstMove resets the shown board to
        // the initial position, and nextMove then replays gameMoves from index 0.
        firstMove();
        invalidate();
        return true;
    }

    /**
     * Go to the first move and reset board.
     * @see reset()
     */
    public void firstMove() {
        currentGameMove = 0;
        reset();
        invalidate();
    }

    /**
     * Go to the last move in a list of moves.
     */
    public void lastMove() {
        if (gameMoves != null) {
            // Replays moves one at a time from the current index; each nextMove call increments
            // currentGameMove.
            while (currentGameMove < gameMoves.size()) {
                nextMove();
            }
            invalidate();
        }
    }

    /**
     * Go to the next move in a list of moves.
     */
    public void nextMove() {
        if (gameMoves != null && currentGameMove < gameMoves.size()) {
            fBoard.makeMove(gameMoves.get(currentGameMove++));
            invalidate();
        }
    }

    /**
     * Go to the previous move in a list of moves.
     */
    public void prevMove() {
        // This guard keeps the review index within 0 to gameMoves.size(), so the board is never
        // unmade past the first reviewed move.
        if (gameMoves == null || gameMoves.size() <= 0
                || currentGameMove <= 0
                || currentGameMove > gameMoves.size()) {
            return;
        }
        fBoard.unmakeMove();
        currentGameMove--;
        invalidate();
    }
    
    /**
     * Returns the number of moves that have been played.
     * @return number of moves
     */
    public int getCountMoves() {
        return fBoard.getCountMoves();
    }

    /**
     * Rotate the view by 180° if turned off.
     * 
     * If turned on, rotate back to standard position
     */
    public void rotate() {
        if (!isAnimation) {
            isRotation = !isRotation;
            invalidate();
        }
    }
    
    /**
     * Find out if the board is rotated.
     * @return true, if board is rotated, false otherwise
     */
    public boolean getRotate() {
        return isRotation;
    }
    
    /**
     * Rotate view to the given state.
     * 
     * @param value true to rotate, false to rotate back
     */
    public void setRotate(boolean value) {
        isRotation = value;
        invalidate();
    }

    /**
     * Re-create board and set standart position.
     */
    public void reset() {
        currentMove = null;
        currentField = 0;
        whiteRepeatCount = 0;
        blackRepeatCount = 0;
        clearSelectFields();
        clearLegalMovesFields();
        // A new Board discards the move history, so unmakeMove and prevMove have nothing to undo
        // after a reset.
        fBoard = new Board();
        fBoard.setPosition(Types.INIT_POSITION);
    }

    /**
     * Set size of the BoardGraphView to desired size.
     * 
     * First, adjust current size and second, set field offset accordingly. 
     * 
     * @param size  Size (width/height) of view.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
        viewSize = size;
        // The integer division runs before the scaling. With size 900 on a board of 8, 900 / 9 =
        // 100, times 0.5 gives an offset of 50.
        FIELD_OFFSET = (int) ((double) (size / (fBoard.getBoardSize() + 1)) * 0.5);
    }

    /**
     * Set OnMove listener, called after each move.
     */
    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Set OnGameOver listener, called when no player can move anymore.
     */
    public void setOnGameOverListener(OnGameOverListener listener) {
        gameOverListener = listener;
    }

    /**
     * Unmake the last move, i.e. reset board position to previous one and adjust color.
     * 
     * @see Board.unmakeMove()
     */
    public void unmakeMove() {
        // If the computer (player1) is to move, its search is stopped first so that a result does
        // not arrive for a position that no longer exists.
        if (mode != BoardMode.HumanVsHuman && currentColor == player1.color) {
            player1.stopSearch();
        }
        fBoard.unmakeMove();
        clearSelectFields();
        clearLegalMovesFields();
        this.currentMove = null;
        currentField = 0;
        // The colour is toggled without checking whether the undone move followed a pass.
        currentColor = (currentColor == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE);
        invalidate();
    }

    /**
     * Make a move (including checkers animation, if selected).
     * 
     * @param move Move to make, consisting of source and destination coordinates.
     */
    public void makeMove(Move move) {
        clearSelectFields();
        clearLegalMovesFields();
        if (move != null) {
            if (animation) {
                animationMove(move);
            } else {
                simpleMove(move);
            }
        }
    }

    /**
     * Add FieldCoord to list of selected fields.
     * @see SelectFieldCoord
     */
    public void addSelectField(SelectFieldCoord coord) {
        selectFields.add(coord);
        invalidate();
    }

    /**
     * Create SelectionFieldCoord from field and add it to selected fields list.
     */
    public void addSelectField(byte x, byte y, int color) {
        SelectFieldCoord coord = new SelectFieldCoord();
        coord.x = x;
        coord.y = y;
        coord.color = color;
        selectFields.add(coord);
        invalidate();
    }

    /**
     * Clear list of selected fields.
     */
    public void clearSelectFields() {
        selectFields.clear();
        invalidate();
    }

    /**
     * Generate legal moves from selected fields according to rules and highlight them.
     * @see Generator.generate()
     */
    public void selectLegalMoves() {
        List<Move> list = generator.generate(fBoard, currentColor);
        // Only the first selected field is compared against the move destinations.
        if (list.size() > 0 && selectFields.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SelectFieldCoord c = selectFields.get(0);
                if (c.x == list.get(i).dstX - 1 && c.y == list.get(i).dstY - 1) {
                    SelectFieldCoord lCoord = new SelectFieldCoord();
                    lCoord.x = (byte) (list.get(i).dstX - 1);
                    lCoord.y = (byte) (list.get(i).dstY - 1);
                    lCoord.color = LEGAL_MOVES_COLOR;
                    legalMovesFields.add(lCoord);
                }
            }
        }
        invalidate();
    }

    /**
     * Clear highlighted legal moves.
     * @see clearSelectField()
     */
    public void clearLegalMovesFields() {
        legalMovesFields.clear();
        invalidate();
    }

    /**
     * Load field skin from drawable.
     * Several different skins are possible.
     */
    public void setFieldsSkin(int skin) {
        switch (skin) {
        case 4:
            currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.wood);
            // The wood skin is one whole image, so its full width is used and it is stretched over
            // the view in drawBoard. The other skins hold two tiles side by side, so half the
            // width is used.
            fSkinSizeField = currentFieldsSkin.getWidth();
            tile = false;
            break;
        case 3:
            currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.metal);
            fSkinSizeField = currentFieldsSkin.getWidth() / 2;
            tile = true;
            break;
        case 2:
            currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
            fSkinSizeField = currentFieldsSkin.getWidth() / 2;
            tile = true;
            break;
        case 1:
            currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.brown_1);
            fSkinSizeField = currentFieldsSkin.getWidth() / 2;
            tile = true;
            break;
        case 0:
        default:
            currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
            fSkinSizeField = currentFieldsSkin.getWidth() / 2;
            tile = true;
        }
        invalidate();
    }

    /**
     * Load piece skin form drawable.
     * Several different skins are possible.
     */
    public void setFiguresSkin(int skin) {
        switch (skin) {
        case 3:
            currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.glass_checkers);
            break;
        case 2:
            currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.wood_checkers);
            break;
        case 1:
            currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.wb_checkers);
            break;
        case 0:
        default:
            currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_figures_skin);
        }
        fSkinSizePiece = currentFiguresSkin.getWidth() / 2;
        invalidate();
    }

    /**
     * Get field size inclusive field offset.
     * @return size of fields
     */
    public int getFieldSize() {
        byte boardSize = (byte) (fBoard.getBoardSize() + 1);
        // One extra field is counted for the border. With width 900 and FIELD_OFFSET 50: (900 -
        // 100) / 9 = 88.9, rounded up to 89.
        return (int) Math.ceil((double) (getWidth() -  2 * FIELD_OFFSET) / boardSize);
    }

    public int getFieldSizeWithoutOffset() {
        byte boardSize = (byte) (fBoard.getBoardSize() + 1);
        // Same as getFieldSize but ignores the offset. With width 900 on a board of 8 this is 100,
        // which is used for the background tiles only.
        return (int) Math.ceil((double) (getWidth()) / boardSize);
    }

    /**
     * Retrieve the current position of the board.
     * @return  current board position
     */
    public int[][] getPosition() {
        return fBoard.getPosition();
    }
    
    /**
     * Get standard board. Initialize selection lists, default options
     * and the animation timer.
     */
    private void initBoard() {
        // These lists must exist before clearSelectFields or clearLegalMovesFields run, because
        // both call clear() on them directly.
        selectFields = new ArrayList<SelectFieldCoord>();
        legalMovesFields = new ArrayList<SelectFieldCoord>();
        hiddenFigures = new ArrayList<FieldCoord>();
        mode = BoardMode.HumanVsHuman;
        animation = true;
        legalMoves = false;
        lastMove = true;
        // Colour 2 moves first in a new game.
        currentColor = Types.BLACK_PIECE;
        fBoard = new Board();
        createAnimationTimer();
    }

    /**
     * Load checkers and field skin from drawable.
     */
    private void loadSkins() {
        currentFieldsSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_field_skin);
        currentFiguresSkin = BitmapFactory.decodeResource(getResources(), R.drawable.default_figures_skin);
        fSkinSizeField = currentFieldsSkin.getWidth() / 2;
        fSkinSizePiece = currentFiguresSkin.getWidth() / 2;
    }

    /**
     * Called when a view should re-draw itself.
     * @see draw()
     */
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        draw();
    }

    /**
     * Called when a view should re-draw itself.
     * 
     * Blackground, field, selected fields, grid, pieces, legan move and animation checker
     * @see drawBoard()
     * @see drawSelectField()
     * @see drawGrid()
     * @see drawPieces()
     * @see drawLegalMoves()
     * @see drawAnimationChecker()
     */
    private void draw() {
        // The background is drawn at full-width tile size. fieldSize is then switched to the
        // offset size, so every drawing step after drawBoard depends on this order.
        fieldSize = getFieldSizeWithoutOffset();
        canvas.drawColor(Color.GRAY);
        drawBoard();
        fieldSize = getFieldSize();
        drawSelectFields();
        drawGrid();
        drawPieces();
        // The legal move dots are shown only to the human side in the games against the computer:
        // player 1 in HumanVsComp and player 2 in CompVsHuman.
        if (legalMoves && ((mode == BoardMode.HumanVsComp && currentColor == Types.WHITE_PIECE)
                        || (mode == BoardMode.CompVsHuman && currentColor == Types.BLACK_PIECE))) {
            drawLegalMoves();
        }
        if (isAnimation) {
            try {
                drawAnimationChecker();
            } catch (Exception e) {}
        }
    }

    /**
     * Draw board background as tiles or as one image.
     */
    private void drawBoard() {
        if (tile) {
            byte boardSize = (byte) (fBoard.getBoardSize() + 1);
            for (int j = 0; j < boardSize; j++) {
                // the column index is advanced while building the destination rect
                for (int i = 0; i < boardSize;) {
                    // Chooses the left or right half of the tiled skin by square parity: when row
                    // and column are both even or both odd, dx is 1, otherwise 0. This gives the
                    // alternating checkerboard, for example (0,0) uses the right tile and (0,1)
                    // the left.
                    int dx = ((j % 2 == 0 && i % 2 == 0) || (j % 2 != 0 && i % 2 != 0)) ? 1 : 0;
                    Rect src = new Rect(dx * fSkinSizeField, 0, (dx + 1) * fSkinSizeField, fSkinSizeField);
                    // The loop has no update clause because the `++i` in the right edge moves to
                    // the next column. That right edge then equals the next tile's left edge, so
                    // the tiles meet without gaps. Moving the increment would shift or overlap the
                    // tiles.
                    Rect dst = new Rect(i * fieldSize,
                                        j * fieldSize,
                                        ++i * fieldSize,
                                        (j + 1) * fieldSize);
                    canvas.drawBitmap(currentFieldsSkin, src, dst, null);
                }
            }
        } else {
            // As a single image, the skin is scaled from its top-left square to the full view
            // size.
            Rect src = new Rect(0, 0, fSkinSizeField, fSkinSizeField);
            Rect dst = new Rect(0, 0, viewSize, viewSize);
            canvas.drawBitmap(currentFieldsSkin, src, dst, null);
        }
    }

    /**
     * Draw the pieces on their fields.
     */
    private void drawPieces() {
        int position[][] = fBoard.getPosition();
        byte boardSize = (byte) (fBoard.getBoardSize() + 1);
        // The position array is read from index 1 to boardSize, where boardSize here is
        // getBoardSize() + 1. The pieces therefore live at 1-based indices in the array.
        for (byte j = 1; j < boardSize + 1; j++) {
            // `i` is advanced by hand, either in the default branch for empty squares or after
            // drawing. Every path through the body must increment it, or the loop never ends.
            for (byte i = 1; i < boardSize + 1;) {
                Rect src;
                switch (position[j][i]) {
                case Types.WHITE_PIECE:
                    src = new Rect(0 * fSkinSizePiece, 0, 1 * fSkinSizePiece, fSkinSizePiece);
                    break;
                case Types.BLACK_PIECE:
                    src = new Rect(1 * fSkinSizePiece, 0, 2 * fSkinSizePiece, fSkinSizePiece);
                    break;
                default:
                    i++;
                    continue;
                }

                FieldCoord coord = new FieldCoord();
                if (isRotation) {
                    // When rotated, the 1-based index i maps to a 0-based screen column counted
                    // from the far side. With boardSize 9, i = 1 gives column 8 and i = 8 gives
                    // column 1.
                    coord.x = (byte)(boardSize - i);
                    coord.y = (byte)(boardSize - j);   
                } else {
                    // When not rotated, the 1-based array index becomes a 0-based screen column,
                    // so i = 1 is drawn in column 0.
                    coord.x = (byte)(i - 1);
                    coord.y = (byte)(j - 1);
                }
                // The LINE_WIDTH shift matches the offset used by drawGrid, so pieces sit inside
                // the grid lines.
                Rect dst = new Rect(FIELD_OFFSET + coord.x * fieldSize - LINE_WIDTH,
                        FIELD_OFFSET + coord.y * fieldSize - LINE_WIDTH,
                        FIELD_OFFSET + (coord.x + 1) * fieldSize - LINE_WIDTH,
                        FIELD_OFFSET + (coord.y + 1) * fieldSize - LINE_WIDTH);
                canvas.drawBitmap(currentFiguresSkin, src, dst, null);
                i++;
            }
        }
    }

    /**
     * Highlight selected fields.
     */
    private void drawSelectFields() {
        int x, y;
        int boardSize = fBoard.getBoardSize();
        if (selectFields.size() > 0) {
            for (int i = 0; i < selectFields.size(); i++) {
                SelectFieldCoord coord = selectFields.get(i);
                if (isRotation) {
                    // coord holds 0-based fields, so the rotation uses getBoardSize() without the
                    // +1 that drawPieces adds.
                    x = boardSize - coord.x;
                    y = boardSize - coord.y;
                } else {
                    x = coord.x;
                    y = coord.y;
                }
                Rect selectionField = new Rect(x * fieldSize + FIELD_OFFSET,
                        y * fieldSize + FIELD_OFFSET,                          
                        (x + 1) * fieldSize + FIELD_OFFSET - 2,
                        (y + 1) * fieldSize + FIELD_OFFSET - 2);
                Paint paint = new Paint();
                paint.setColor(coord.color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(selectionField, paint);
            }
        }
    }

    /**
     * Draw lines surrounding the fields.
     */
    private void drawGrid() {
        // Nine lines in each direction frame eight fields, whatever getBoardSize returns.
        for (int i = 0; i <= 8; i++) {
            Paint paint = new Paint();
            paint.setColor(0xAA000000);
            paint.setStrokeWidth(LINE_WIDTH);
            canvas.drawLine(FIELD_OFFSET  - LINE_WIDTH,
                    FIELD_OFFSET + fieldSize * i  - LINE_WIDTH,
                    FIELD_OFFSET + fieldSize * 8  - LINE_WIDTH,
                    FIELD_OFFSET + fieldSize * i -  LINE_WIDTH,
                    paint);
            canvas.drawLine(FIELD_OFFSET +  fieldSize * i -  LINE_WIDTH,
                    FIELD_OFFSET  - LINE_WIDTH,
                    FIELD_OFFSET + fieldSize * i -  LINE_WIDTH,
                    FIELD_OFFSET + fieldSize * 8  - LINE_WIDTH,
                    paint);
        }
    }

    /**
     * Draw dots on the possible fields.
     * 
     * @see selectLegalMoves()
     */
    private void drawLegalMoves() {
        int x, y;
        int boardSize = fBoard.getBoardSize();
        List<Move> list = generator.generate(fBoard, currentColor);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SelectFieldCoord lCoord = new SelectFieldCoord();
                // Generated destinations are 1-based; they are shifted to the 0-based screen
                // coordinates used for drawing.
                lCoord.x = (byte)(list.get(i).dstX - 1);
                lCoord.y = (byte)(list.get(i).dstY - 1);
                lCoord.color = LEGAL_MOVES_COLOR;
                legalMovesFields.add(lCoord);
            }
        }
        if (legalMovesFields.size() > 0) {
            for (int i = 0; i < legalMovesFields.size(); i++) {
                SelectFieldCoord coord = legalMovesFields.get(i);
                if (isRotation) {
                    x = boardSize - coord.x;
                    y = boardSize - coord.y;
                } else {
                    x = coord.x;
                    y = coord.y;
                }
                float centerX = x * fieldSize + (fieldSize / 2) + FIELD_OFFSET;
                float centerY = y * fieldSize + (fieldSize / 2) + FIELD_OFFSET;
                Paint paint = new Paint();
                paint.setColor(coord.color);
                paint.setStyle(Paint.Style.FILL);    
                // The radius is a quarter of half a field. With fieldSize 89 this is 0.25 * 44 =
                // 11 pixels, because the integer halving truncates first.
                canvas.drawCircle(centerX, centerY, (float) (0.25 * (fieldSize / 2)), paint);
            }
        }
    }

    /**
     * Handles user touches and makes the move on the tapped field, if it is
     * the human player's turn and the move is legal.
     */
    private void userTapped(MotionEvent event) {
        int i = 0;
        int boardSize = fBoard.getBoardSize();
        // Touches count only when a human is to move: always in HumanVsHuman, as color 1 in
        // HumanVsComp, and as color 2 in CompVsHuman.
        if (mode != BoardMode.HumanVsHuman
                && (mode != BoardMode.HumanVsComp || currentColor != Types.WHITE_PIECE)
                && (mode != BoardMode.CompVsHuman || currentColor != Types.BLACK_PIECE)) {
            return;
        }
        if (generator == null) {
            return;
        }
        // A current color of 0 means there is no mover, so touches are ignored.
        if (currentColor == 0) {
            return;
        }
        // Converts touch pixels to a 0-based field. A touch inside the left border gives a
        // negative index, which no move can match.
        byte x = (byte) Math.floor((event.getX() - FIELD_OFFSET) / fieldSize);
        byte y = (byte) Math.floor((event.getY() - FIELD_OFFSET) / fieldSize);
        if (isRotation) {
            // Uses getBoardSize() without the +1. The rotated touch mapping therefore follows the
            // same formula as drawSelectFields and drawLegalMoves.
            x = (byte)(boardSize - x);
            y = (byte)(boardSize - y);
        }
        List<Move> list = generator.generate(fBoard, currentColor);
        if (list.size() > 0) {
            for (i = 0; i < list.size(); i++) {
                // Move coordinates are 1-based, while x and y are 0-based, hence the +1.
                if (list.get(i).dstX == x + 1 && list.get(i).dstY == y + 1) {
                    clearSelectFields();
                    clearLegalMovesFields();
                    makeMove(list.get(i));
                    break;
                }
            }
        }
    }

    /**
     * Make a move with animation, i.e. position animation checker, etc.
     */
    private void animationMove(Move move) {
        // The timer task reads currentMove when it fires, so it must be set before the animation
        // starts.
        currentMove = move;
        currentField = 0;
        // A fresh Timer and task are required, since the previous ones were cancelled by
        // stopAnimation.
        createAnimationTimer();
        startAnimation();
    }

    /**
     * Make a move without animation as fast as possible.
     * 
     * @param move
     *            Move to make on the fBoard
     */
    private void simpleMove(Move move) {
        if (move == null) {
            return;
        }
        fBoard.makeMove(move);
        selectMove(move);
        invalidate();
        currentMove = null;
        currentField = 0;
        if (moveListener != null) {
            moveListener.onMove();
        }
        // This checks whether the opponent of the player who just moved has any reply.
        List<Move> possibleMoves = generator.generate(fBoard,
                (currentColor == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE));
        // The opponent must pass. currentColor is flipped here, and the generate call on the next
        // line then checks the original mover again.
        if (possibleMoves.size() == 0) {
            currentColor = (currentColor == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE);
            possibleMoves = generator.generate(fBoard,
                    (currentColor == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE));
        }
        // If neither side can move, the game is over. The listener receives currentColor, which
        // has been flipped at most once by this point.
        if (possibleMoves.size() == 0) {
            if (gameOverListener != null) {
                gameOverListener.onGameOver(currentColor);
            }
        } else {
            // This is the normal case: the turn passes to the opponent. If the opponent passed,
            // this is the second flip, so the original mover plays again. For example, white (1)
            // moves and black has no moves: 1 becomes 2, then back to 1.
            currentColor = (currentColor == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE);
            // Runs after currentColor is updated, so the clock of the player now to move is the
            // one that starts.
            switchClocks();
            playerSearch();
        }
    }

    /**
     * Start the clock of the colour to move and stop the other one.
     */
    private void switchClocks() {
        if (currentColor == Types.BLACK_PIECE) {
            if (whiteClock != null && blackClock != null) {
                whiteClock.stop();
                blackClock.start();
            }
        } else {
            if (whiteClock != null && blackClock != null) {
                blackClock.stop();
                whiteClock.start();
            }
        }
    }

    /**
     * Start player1 or 2 to search for the next move.
     */
    private void playerSearch() {
        if (mode == BoardMode.CompVsComp || mode == BoardMode.HumanVsComp
                || mode == BoardMode.CompVsHuman) {
            // player1 is checked first. player2 only searches in CompVsComp, when player1 does not
            // have the current colour.
            if (player1 != null && currentColor == player1.color) {
                player1.setPosition(fBoard.getPosition());
                player1.search();
                return;
            }
        }
        if (mode == BoardMode.CompVsComp) {
            if (player2 != null && currentColor == player2.color) {
                player2.setPosition(fBoard.getPosition());
                player2.search();
                return;
            }
        }
    }

    /**
     * Select the last moved fields for visual highlighting.
     */
    private void selectMove(Move move) {
        if (lastMove) {
            // Move destinations are 1-based, while selection fields are 0-based for drawing.
            addSelectField((byte)(move.dstX - 1),
                           (byte)(move.dstY - 1),
                           SELECTION_COLOR);
        }
    }

    /**
     * Create timer for checkers animation.
     */
    private void createAnimationTimer() {
        animationTimer = new Timer();
        animationTimerTask = new AnimationTimerTask();
        // The handler is bound to the main looper, so posted runnables run on the UI thread
        // whatever thread calls this method.
        animationHandler = new Handler(getContext().getMainLooper());
        isAnimation = false;
    }

    /**
     * Start animation with given speed.
     */
    private void startAnimation() {
        isAnimation = true;
        // Both the delay and the period are animationSpeed milliseconds. Because the first run
        // cancels the timer, only the delay has any effect.
        animationTimer.schedule(animationTimerTask, animationSpeed, animationSpeed);
    }

    /**
     * Cancel checkers animation.
     */
    private void stopAnimation() {
        animationTimer.cancel();
        animationTimer.purge();
        isAnimation = false;
    }

    /**
     * Draws the animated checker; currently draws nothing.
     */
    private void drawAnimationChecker() {
    }

    /**
     * Timer class for animation.
     */
    class AnimationTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's background thread. The board change and redraw are
            // posted to the main looper because views may only be touched there.
            animationHandler.post(new Runnable() { 
                public void run() {
                    // The timer is cancelled on the first tick, so the animation only delays the
                    // move by animationSpeed milliseconds. A cancelled Timer cannot be scheduled
                    // again, which is why animationMove creates a new one for every move.
                    stopAnimation();
                    simpleMove(currentMove);
                } 
            });
        }
    }
}
