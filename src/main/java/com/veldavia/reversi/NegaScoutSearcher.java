/*
 * Game-tree search that takes board, generator, evaluater, depth and timing state from Searcher.
 * search deepens iteratively from depth 0 up to the target depth, calling negaScout on each pass.
 * negaScout is a negamax alpha-beta with a null-window search and re-search, multi-cut pruning,
 * futility and razoring shortcuts, and per-ply killer moves that are tried first. The root move
 * found by the last usable pass is returned.
 */
package com.veldavia.reversi;

import java.util.List;

public class NegaScoutSearcher extends Searcher {
	/**
	 * Root move of the current pass, replaced whenever a root move raises the best score.
	 */
	private Move fCurrentMove = null;
	private int posCount;
	
	public float alpha;
	public float beta;
	
	/**
	 * One killer per remaining-depth index, filled when a move raises the score, so it is tried
	 * first at that depth later.
	 */
	private Move[] killers;
	private int KILLERS_COUNT = 10;
	/**
	 * At two or fewer remaining plies, a move whose static evaluation plus this margin cannot
	 * exceed the bound is scored without searching.
	 */
	private int FUTILITY_MARGIN = 50;
	private int RAZORING_MARGIN = 300;		// Reduce the search depth if the current position is potentially part of a completely
												// lost variation if assumed that the evaluator is able to estimate the worth of a position with a sufficient accuracy.
	private int REDUCE = 6;
	/**
	 * Multi-cut tries up to this many moves at reduced depth and returns beta once CUTOFFS of them
	 * reach beta.
	 */
	private int MULTICUT_COUNT_MOVES = 6;
	private int CUTOFFS = 3;
	
	public NegaScoutSearcher() {
		super();
	}
	
	@Override
	public Move search(byte color) {
		// Both collaborators must be set before searching, or an Error is thrown.
		if(evaluater == null || generator == null)
			throw new Error();
		posCount = 0;
		fSearchDepth = depth;
		fBestMove = null;
		fCurrentMove = new Move();
		overtime = false;
		
		killers = new Move[depth];
		
		evaluater.board = board;
		int rDepth = fSearchDepth;
		fSearchDepth = 0;
		// Iterative deepening until the target depth is reached or time runs out
		while(fSearchDepth <= rDepth && !overtime){
			float score = negaScout(fSearchDepth, color, alpha, beta, false);
			fCurrentMove.score = score;
			// A pass cut short by time is discarded, unless no earlier pass has produced a move.
			if(!overtime || fBestMove == null)
				fBestMove = fCurrentMove;
			fSearchDepth++;
		}
		return fBestMove;
	}

	/**
	 * Scores the position for color with negamax sign flips; depth counts down and evaluation
	 * happens at -1, so depth 0 still expands one ply. A draw scores 0.
	 */
	private float negaScout(byte depth, byte color, float alpha, float beta, boolean PVNode){
		if(board.isDraw())
			return 0;
		float score;
		float bestScore;

		byte nextColor = 0;

		List<Move> moves;
		moves = generator.generate(board, color);
		int cf = 1;
		// When color has no move, the opponent moves instead and its score is negated back;
		// when neither side can move, the position is evaluated at once.
		if(moves.size() == 0){
			// No legal moves: the opponent moves instead
			cf = -1;
			color = (byte) (color == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE);
			moves = generator.generate(board, color);
			if(moves.size() == 0){
				return cf * evaluater.evaluate(color);
			}
			return -negaScout(depth, color, -beta, -alpha, PVNode);
		}

        if(depth < 0){
			return cf * evaluater.evaluate(color);
		}
		nextColor = (byte) (color == Types.WHITE_PIECE ? Types.BLACK_PIECE : Types.WHITE_PIECE);
		byte nextDepth = (byte)(depth - 1);

		// Killer ordering applies only above depth 4, and only when the killer's target square is
		// among the generated moves.
		if(depth > 4)
		    pick(moves, killers[nextDepth], (byte)0);
		Move n = moves.get(0);
		bestScore = alpha;
		// At the root, the first move is recorded as the provisional best before anything is
		// searched.
		if(depth == fSearchDepth){
			fCurrentMove = n;
		}
		int moveCount = moves.size();

        //Multi-Cut
		if(depth >= REDUCE && PVNode)
	    {
	    	// Example: with the defaults at depth 6 on a PV node, each of the first six moves is
	    	// searched at depth -1, and a third score at or above beta returns beta at once.
	    	int cutCount = 0;
	    	for(int i = 0; i < MULTICUT_COUNT_MOVES; i++){
	    		if(i < moveCount && !overtime){
			    	Move m = moves.get(i);
			    	board.makeMove(m);
			        posCount++;
			        score = -negaScout((byte)(depth - REDUCE - 1), nextColor, -beta, -alpha, !PVNode);
			        board.unmakeMove();
			        if(score >= beta){
			            cutCount++;
			            if(cutCount == CUTOFFS)
			                return beta;
			        }
	    		}else
	    			break;
	    	}
	    }

		board.makeMove(n);
		posCount++;
		// If the static evaluation plus the futility margin cannot pass alpha, the move keeps
		// bestScore unsearched; razoring does the same with its larger margin and lowers nextDepth
		// for the moves that follow.
		if(nextDepth <= 2 && (evaluater.evaluate(color) + FUTILITY_MARGIN <= alpha)){
			score = bestScore;
		}else if(nextDepth <= 4 && ((evaluater.evaluate(color) + RAZORING_MARGIN) <= alpha)){
			score = bestScore;
			nextDepth -= 1;
		}else{
			score = -negaScout(nextDepth, nextColor, -beta, -alpha, !PVNode);
		}
	    board.unmakeMove();

	    // The killer is stored only for depth above zero.
	    if(score > alpha){
	        bestScore = score;
	        if(depth > 0)
	        	killers[nextDepth] = n;
	    }else{
	        bestScore = alpha;
	    }

	    // Later moves are searched with a null window around bestScore, and with the full window
	    // again only when that result falls between bestScore and beta; the loop stops once
	    // bestScore reaches beta or time runs out.
	    for(byte i = 1; i < moveCount; ){
	    	if(bestScore < beta && !overtime){
		    	Move m = moves.get(i++);
			    board.makeMove(m);
		        posCount++;
		       if(nextDepth <= 2 && (evaluater.evaluate(color) + FUTILITY_MARGIN <= bestScore)){
	              score = bestScore;
				}else if(nextDepth <= 4 && ((evaluater.evaluate(color) + RAZORING_MARGIN) <= bestScore)){
			          score = bestScore;
		              nextDepth -= 1;
		        }else{
		        	score = -negaScout(nextDepth, nextColor, -bestScore - 1, -bestScore, !PVNode);
		        }
			    if(score > bestScore && score < beta)
			        score = -negaScout(nextDepth, nextColor, -beta, -score, !PVNode);
			    board.unmakeMove();
		        if(score > bestScore){
		            bestScore = score;
		            if(depth == fSearchDepth){
						fCurrentMove = m;
					}else if(depth > 0)
		            	killers[nextDepth] = m;
		        }
	    	}else
	    		break;
	    }
	    return bestScore;
	}

	/**
	 * Needs at least cstart + 2 moves; moves are matched by target square only, and the first
	 * match is swapped with the move at index cstart.
	 */
	private void pick(List<Move> moves, Move hashMove, byte cstart){
		int ms = moves.size();
		if(hashMove != null && ms > cstart + 1){
			for(int i = cstart; i < ms; i++){
				Move nth = moves.get(i);
				if(nth.dstX == hashMove.dstX && nth.dstY == hashMove.dstY){
                    moves.set(i, moves.set(cstart,nth));
                    return;
                }
			}
		}
	}
}
