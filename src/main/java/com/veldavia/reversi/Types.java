/*
 * Shared constants for pieces, scores and the board layout. Positions are 10 by 10 int arrays in
 * which the playable 8 by 8 area sits at indices 1 to 8, inside an outer ring holding 252, a value
 * distinct from every piece value.
 */
package com.veldavia.reversi;

public class Types {

    public static final int EMPTY_FIELD = 0;
    public static final int WHITE_PIECE = 1;
    public static final int BLACK_PIECE = 2;
    /**
     * The two piece values are separate bits, so their union is 1 | 2 = 3.
     */
    public static final int BLACK_AND_WHITE = WHITE_PIECE | BLACK_PIECE; // 3
    public static final int BOARD_SIZE = 7;
    public static final int MIN_SCORE = -1000000;
    public static final int MAX_SCORE = 1000000;
    public static final int CHECKER_VALUE = 100;
    /**
     * Starting layout: BLACK_PIECE (2) at [4][4] and [5][5], WHITE_PIECE (1) at [4][5] and [5][4].
     * Both arrays are public, static and non-final, so a write into them changes them for every
     * user.
     */
    public static int[][] INIT_POSITION =
            {
                    {252,252,252,252,252,252,252,252,252,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   2,   1,   0,   0,   0,252},
                    {252,   0,   0,   0,   1,   2,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
            };
    /**
     * Same outer ring with every inner cell EMPTY_FIELD.
     */
    public static int[][] EMPTY_POSITION =
            {
                    {252,252,252,252,252,252,252,252,252,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252,   0,   0,   0,   0,   0,   0,   0,   0,252},
                    {252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
            };
}
