/*
 * Holds one board square's x and y as bytes.
 */
package com.veldavia.reversi;

public class FieldCoord {
	public byte x;
	public byte y;
}
