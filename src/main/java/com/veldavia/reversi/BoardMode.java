/*
 * Five board modes; their ordinals follow this declaration order.
 */
package com.veldavia.reversi;

public enum BoardMode
{
	CompVsComp,
	HumanVsComp,
	CompVsHuman,
	HumanVsHuman,
	History,
}
