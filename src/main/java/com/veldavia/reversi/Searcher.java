/*
 * Base for the move search: Player sets board and overtime, calls search for a colour and reads
 * the score of the returned Move.
 */
package com.veldavia.reversi;

public abstract class Searcher {

    public Board board;
    public volatile boolean overtime;
    public byte depth;
    public Generator generator;
    public Evaluater evaluater;
    protected Move fBestMove;
    protected byte fSearchDepth;

    public Move getBestMove() {
        return fBestMove;
    }

    public abstract Move search(byte color);
}
