/*
 * Tests move generation, making and unmaking moves, move strings and the NegaScout search directly
 * on Board, Generator, Utils and NegaScoutSearcher, with no activity running. Positions come from
 * AppTestBase.position and are read as [row][column], both from 1, with colour 1 White and 2
 * Black. The searcher helper fills a fresh searcher's fields by hand before each search, and the
 * tests then check the move or score it returns.
 */
package com.veldavia.reversi;

import static com.veldavia.reversi.AppTestBase.legalMoves;
import static com.veldavia.reversi.AppTestBase.position;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Move generation, the board, move strings and the search, without Android. */
public class EngineTest {

    /**
     * Linear scan for the move that lands on column x, row y; null means that square is not a
     * legal move, which some tests assert.
     */
    static Move at(List<Move> moves, int x, int y) {
        for (Move m : moves) if (m.dstX == x && m.dstY == y) return m;
        return null;
    }

    @Test
    public void moveFlipsAlongAllEightDirectionsAndUnmakeRestores() {
        // The empty target at column 5, row 5 has a White piece on each of its eight neighbours,
        // each backed by a Black piece one square further, so each direction contributes exactly
        // one piece: 8 in all.
        int[][] start = position(
                "........", "........", "..B.B.B.", "...WWW..",
                "..BW.WB.", "...WWW..", "..B.B.B.", "........");
        Board board = new Board();
        board.setPosition(start);
        Move move = at(new Generator().generate(board, 2), 5, 5);
        assertEquals(8, move.pieces.size());

        board.makeMove(move);
        assertArrayEquals(position(
                "........", "........", "..B.B.B.", "...BBB..",
                "..BBBBB.", "...BBB..", "..B.B.B.", "........"), board.getPosition());
        assertEquals(1, board.getCountMoves());
        // "44" is row 4, column 4 counted from 0, which is column 5, row 5 counted from 1.
        assertEquals("44", board.getMovesAsString());

        board.unmakeMove();
        assertArrayEquals(start, board.getPosition());
        assertEquals(0, board.getCountMoves());
    }

    @Test
    public void rayEndedByEdgeOrEmptySquareFlipsNothingAndIsNoMove() {
        // In row 1 the White run ends at the board edge, and in row 3 it ends at an empty square,
        // so neither ray is closed by Black and Black has no move at all.
        List<Move> moves = legalMoves(position(
                "B....WWW", "........", ".WW.B...", "........",
                "........", "........", "........", "........"), 2);
        assertEquals(null, at(moves, 5, 1));
        assertEquals(null, at(moves, 1, 3));
        assertTrue(moves.isEmpty());
    }

    @Test
    public void moveThatFlipsMostComesFirst() {
        // Column 3 of row 1 takes one piece and column 4 of row 3 takes two, so the two-piece move
        // must be listed first.
        List<Move> moves = legalMoves(position(
                "BW......", "........", "BWW.....", "........",
                "........", "........", "........", "........"), 2);
        assertEquals(4, moves.get(0).dstX);
        assertEquals(3, moves.get(0).dstY);
        assertEquals(2, moves.get(0).pieces.size());
        assertEquals(2, moves.size());
    }

    @Test
    public void moveStringsAreRowThenColumnFromZero() {
        // Row 3 from 0 becomes dstY 4 and column 4 from 0 becomes dstX 5, and moveToStr reverses
        // the conversion.
        Move move = Utils.strToMove("34");
        assertEquals(4, move.dstY);
        assertEquals(5, move.dstX);
        assertEquals("34", Utils.moveToStr(move));
    }

    /**
     * The window of ±1000000 is wide enough to act as unbounded, and depth is narrowed to a byte
     * to match the field.
     */
    static NegaScoutSearcher searcher(int[][] position, int depth) {
        NegaScoutSearcher searcher = new NegaScoutSearcher();
        searcher.generator = new Generator();
        searcher.evaluater = new Evaluater();
        searcher.alpha = -1000000.0f;
        searcher.beta = 1000000.0f;
        searcher.depth = (byte) depth;
        searcher.board = new Board();
        searcher.board.setPosition(position);
        return searcher;
    }

    @Test
    public void searchAnswersLegalMoveWithinItsTime() {
        // The timer sets overtime after 300 ms to end the search early; search must still return
        // within 5 s, unmake every move it tried and give a legal Black move.
        NegaScoutSearcher searcher = searcher(Types.INIT_POSITION, 14);
        new Timer().schedule(new TimerTask() {
            public void run() {
                searcher.overtime = true;
            }
        }, 300);
        long started = System.currentTimeMillis();
        Move move = searcher.search((byte) 2);
        assertTrue(System.currentTimeMillis() - started < 5000);
        assertArrayEquals(Types.INIT_POSITION, searcher.board.getPosition());
        assertTrue(at(legalMoves(Types.INIT_POSITION, 2), move.dstX, move.dstY) != null);
    }

    @Test
    public void searchScoresFromMoversSideThroughPassAndTriesEveryReply() {
        // Black takes a white piece, White has no move and passes, Black takes the other: 6 to 0.
        assertEquals(6, searcher(JobsTest.PASS, 1).search((byte) 2).score, 0);

        // White's one best move ends 22 pieces up; a killer must not push any reply out of the list.
        Move move = searcher(position(
                "..WWWW.B", "..BWWWB.", "BBBWWBBW", "BBBWBWWW",
                "BBBBWBWW", "BBBWBWWW", "BBBBBBBW", "B.BWW.WW"), 6).search((byte) 1);
        assertEquals(6, move.dstX);
        assertEquals(8, move.dstY);
    }
}
