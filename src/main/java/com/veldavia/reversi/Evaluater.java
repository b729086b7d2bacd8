/*
 * Scores the board as white pieces minus black pieces over squares 1 to 8 in each direction,
 * negated for any color other than white.
 */
package com.veldavia.reversi;

public class Evaluater
{
	public Board board;
	
	
	//возвращает оценочную функцию с точки зрения игрока color
	public float evaluate(int color)
	{
		int[][] position = board.getPosition();
		int score = 0;
		for (int x = 1; x <= 8; x++) {
			for (int y = 1; y <= 8; y++) {
				if (position[x][y] == Types.WHITE_PIECE) score++;
				else if (position[x][y] == Types.BLACK_PIECE) score--;
			}
		}
		return color == Types.WHITE_PIECE ? score : -score;
	}
}
