/*
 * Outcome given to finishGame; None is used when a game ends undecided.
 */
package com.veldavia.reversi;

public enum GameResult {
    None,
    WhiteWin,
    BlackWin,
    Draw,
    DrawRepetitionPosition,
    DrawStalemate,
    DrawInsufficientMaterial
}
