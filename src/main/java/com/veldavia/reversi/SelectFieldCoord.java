/*
 * Plain holder for one board cell's x and y plus a colour.
 */
package com.veldavia.reversi;

public class SelectFieldCoord {
    public byte x;
    public byte y;
    public int color;
}
