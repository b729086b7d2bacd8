/*
 * Single-method callback interface with no arguments or result.
 */
package com.veldavia.reversi;

public interface OnMoveListener {
	public void onMove();
}
