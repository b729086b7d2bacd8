/*
 * Converts moves to and from two-digit strings, row digit first, shifting between 0-based digits
 * and the 1-based board indices.
 */
package com.veldavia.reversi;

public class Utils {

    public static Move strToMove(String moveString) {
        Move move = new Move();
        // "34" gives dstY 4 and dstX 5, and moveToStr turns that back into "34"; a non-digit
        // character makes parseInt throw.
        move.dstY = 1 + Integer.parseInt("" + moveString.charAt(0));
        move.dstX = 1 + Integer.parseInt("" + moveString.charAt(1));
        return move;
    }

    public static String moveToStr(Move move) {
        return Integer.toString(move.dstY - 1) + Integer.toString(move.dstX - 1);
    }
}
