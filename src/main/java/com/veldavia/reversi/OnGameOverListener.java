/*
 * Callback interface receiving an integer status when invoked.
 */
package com.veldavia.reversi;

public interface OnGameOverListener {
	public void onGameOver(int status);
}
