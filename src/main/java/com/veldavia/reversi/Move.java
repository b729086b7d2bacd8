/*
 * Holds one move's target square, colour, piece list and score.
 */
package com.veldavia.reversi;

import java.util.List;

public class Move {
	public int dstX;
	public int dstY;
	public int color;
	public List<Integer> pieces;
	public float score;
}
