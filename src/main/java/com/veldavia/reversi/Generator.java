/*
 * Lists the legal moves of one colour on the position of a Board. generate visits each empty cell
 * in rows and columns 1 to 8 and walks its four diagonal, two horizontal and two vertical rays; a
 * ray counts when a run of opponent pieces ends on a piece of the mover's colour. Each such cell
 * yields one Move whose pieces list gathers the flipped cells of all its rays as indices 0 to 63,
 * and the list is ordered so that its first move has the most flips.
 */
package com.veldavia.reversi;

import java.util.ArrayList;
import java.util.List;

public class Generator {

    /**
     * Step values shared by all ray loops: DX_DIRECTION gives column steps and DY_DIRECTION gives
     * row steps.
     */
    protected byte[] DX_DIRECTION = {-1,1};

    protected byte[] DY_DIRECTION = {-1, 1};

    /**
     * Returns an empty list when the colour has no legal move. Flipped cells are numbered (row -
     * 1) * 8 + column - 1, so row 1 column 1 is 0 and row 8 column 8 is 63.
     */
    public List<Move> generate(Board board, int color) {
        List<Move> moves = new ArrayList<Move>();
        Move newMove;
        List<Integer> pieces = null;
        int[][] position = board.getPosition();
        int maxFlipCount = 0;

        for (int y = 1; y <= 8; y++) {
            for (int x = 1; x <= 8; x++) {
                if (position[y][x] == Types.EMPTY_FIELD) {
                    newMove = null;
                    boolean flag;
                    int index;
                    int xx, yy;
                    // Each ray collects opponent pieces until it is closed by an own piece;
                    // an empty cell or a cell without colour bits (off-board) voids it.
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 2; j++) {
                            // Holds this ray's opponent cells; a ray from a cell in 1 to 8 passes
                            // at most seven cells before leaving that range, which the seven slots
                            // cover.
                            int[] flipInfoTemp = new int[7];
                            index = 1;
                            do {
                                xx = x + DX_DIRECTION[j] * index;
                                yy = y + DY_DIRECTION[i] * index;
                                if (position[yy][xx] == Types.EMPTY_FIELD
                                        || (position[yy][xx] & Types.BLACK_AND_WHITE) == 0) {
                                    flag = false;
                                    break;
                                }
                                // A piece of the mover's colour closes the ray; an opponent piece
                                // is recorded, and the walk goes one step further.
                                flag = position[yy][xx] == color;
                                if (!flag) {
                                    flipInfoTemp[index - 1] = (yy - 1) * 8 + xx - 1;
                                    ++index;
                                }
                            } while (!(flag));
                            // index > 1 requires at least one opponent piece, so a piece of the
                            // mover's colour directly next to the cell flips nothing.
                            if (flag && index > 1) {
                                // The Move is created on the first valid ray only, so later rays
                                // of the same cell add to the same pieces list.
                                if (newMove == null) {
                                    newMove = new Move();
                                    pieces = new ArrayList<Integer>();
                                    newMove.color = color;
                                    newMove.dstY = y;
                                    newMove.dstX = x;
                                    newMove.pieces = pieces;
                                }
                                for (int k = 0; k < index - 1; k++)
                                    pieces.add(flipInfoTemp[k]);
                            }
                        }
                    }

                    // Horizontal rays: the same walk with the row fixed.
                    for (int j = 0; j < 2; j++) {
                        int[] flipInfoTemp = new int[7];
                        index = 1;
                        do {
                            xx = x + DX_DIRECTION[j] * index;
                            if (position[y][xx] == Types.EMPTY_FIELD
                                    || (position[y][xx] & Types.BLACK_AND_WHITE) == 0) {
                                flag = false;
                                break;
                            }
                            flag = position[y][xx] == color;
                            if (!flag) {
                                flipInfoTemp[index - 1] = (y - 1) * 8 + xx - 1;
                                ++index;
                            }
                        } while (!(flag));
                        if (flag && index > 1) {
                            if (newMove == null) {
                                newMove = new Move();
                                pieces = new ArrayList<Integer>();
                                newMove.color = color;
                                newMove.dstY = y;
                                newMove.dstX = x;
                                newMove.pieces = pieces;
                            }
                            for (int k = 0; k < index - 1; k++)
                                pieces.add(flipInfoTemp[k]);
                        }
                    }

                    // Vertical rays: the same walk with the column fixed.
                    for (int i = 0; i < 2; i++) {
                        int[] flipInfoTemp = new int[7];
                        index = 1;
                        do {
                            yy = y + DY_DIRECTION[i] * index;
                            if (position[yy][x] == Types.EMPTY_FIELD
                                    || (position[yy][x] & Types.BLACK_AND_WHITE) == 0) {
                                flag = false;
                                break;
                            }
                            flag = position[yy][x] == color;
                            if (!flag) {
                                flipInfoTemp[index - 1] = (yy - 1) * 8 + x - 1;
                                ++index;
                            }
                        } while (!(flag));
                        // E.g. black to move at row 3 column 4, with white at row 4 and black at
                        // row 5 of that column: the downward ray records (4 - 1) * 8 + 4 - 1 = 27,
                        // then closes with index 2, flipping one piece.
                        if (flag && index > 1) {
                            if (newMove == null) {
                                newMove = new Move();
                                pieces = new ArrayList<Integer>();
                                newMove.color = color;
                                newMove.dstY = y;
                                newMove.dstX = x;
                                newMove.pieces = pieces;
                            }
                            for (int k = 0; k < index - 1; k++)
                                pieces.add(flipInfoTemp[k]);
                        }
                    }

                    // A move that beats the best flip count so far goes to the front; others, ties
                    // included, go to the back. The first element is therefore the earliest move
                    // with the most flips, and the rest are not sorted: counts 2, 1, 3 in scan
                    // order end up as 3, 2, 1.
                    if (newMove != null) {
                        int s = pieces.size();
                        if (s > maxFlipCount) {
                            maxFlipCount = s;
                            moves.add(0, newMove);
                        } else
                            moves.add(newMove);
                    }
                }
            }
        }
        return moves;
    }
}
