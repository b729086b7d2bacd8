/*
 * Plain holder for the options that Game loads, saves, copies and applies to board and engine.
 */
package com.veldavia.reversi;

public class GameSettings {
    public boolean sounds;
    public boolean lastMove;
    public boolean legalMoves;
    public boolean autosave;
    public int gameKind;
    public int fieldsSkin;
    public int figuresSkin;
    public int level;

    public boolean useOpeningsBook;
    public String lang;
}
