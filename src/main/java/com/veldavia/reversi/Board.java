/*
 * Keeps a reversi position as a grid of piece codes indexed [row][column], plus a stack of played
 * moves. makeMove colors the destination and each captured square for the mover and pushes the
 * move. unmakeMove() pops the last move, empties its destination and gives the captured squares
 * back to the opponent, so moves must be undone in reverse order of play.
 */
package com.veldavia.reversi;

public class Board
{
	private int[][] position;
	private int boardSize;
	/**
	 * Capacity of the move stack; a makeMove past this many recorded moves throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int MAX_COUNT_MOVES = 64;
	private Move[] moves = new Move[MAX_COUNT_MOVES];
	private int countMoves = 0;
	public Board() {
		init();
	}
	private void init() {
		boardSize = Types.BOARD_SIZE;
		setPosition(Types.INIT_POSITION);
	}
	public void setPosition(int[][] newPosition) {
		position = new int[newPosition.length][newPosition.length];
		for (byte x = 0; x < newPosition.length; x++) {
			for (byte y = 0; y < newPosition.length; y++) {
				position[x][y] = newPosition[x][y];
			}
		}
	}
	public int[][] getPosition() {
		return position.clone();
	}
	public void makeMove(Move move) {
		position[move.dstY][move.dstX] = move.color;
		for (int i = 0; i < move.pieces.size(); i++) {
			// piece indices are packed row-major over a (boardSize + 1)-wide grid, offset by 1
			int y = move.pieces.get(i) / (boardSize + 1) + 1;
			// With boardSize 8, index 20 gives y = 20/9+1 = 3 and x = 20%9+1 = 3.
			int x = move.pieces.get(i) % (boardSize + 1) + 1;
			position[y][x] = move.color;
		}
		moves[countMoves++] = move;
	}
	public void unmakeMove(Move move) {
		int opponent = move.color == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE;
		position[move.dstY][move.dstX] = Types.EMPTY_FIELD;
		for (int i = 0; i < move.pieces.size(); i++) {
			int y = move.pieces.get(i) / (boardSize + 1) + 1;
			int x = move.pieces.get(i) % (boardSize + 1) + 1;
			position[y][x] = opponent;
		}
	}
	/**
	 * Does nothing once every recorded move has been undone.
	 */
	public void unmakeMove() {
		if (countMoves > 0) {
			unmakeMove(moves[--countMoves]);
		}
	}
	public boolean isDraw() {
		return false;
	}
	public int getBoardSize() { return boardSize; }
	public String getMovesAsString() {
		String ret = "";
		for (int i = 0; i < countMoves; i++) {
			if (i>0) ret += " ";
			ret += Utils.moveToStr(moves[i]);
		}
		return ret;
	}
	public int getCountMoves() { return countMoves; }
}
