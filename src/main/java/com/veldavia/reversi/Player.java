/*
 * Drives one computer side of the game. search() lists legal moves through the generator and
 * answers at once when there are none, only one, or a one-time random pick is requested. Otherwise
 * it starts a Timer and a background SearchThread that runs the searcher on this player's board,
 * and the two race. The timer's task sets the searcher's overtime flag so the search returns
 * early. The search result is posted through a Handler to the thread that called search(), where
 * playerOnSearchMove stops the timer and hands the move to the GraphBoard unless stopSearch set
 * stopFlag.
 */
package com.veldavia.reversi;

import android.os.Handler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player {

    public int color;
    private Board fBoard;
    public Searcher searcher;
    public Generator generator;
    public int timeForMove;
    public ChessClock clock;
    private Timer timer;
    private Handler searchHandler;
    private SearcherTimerTask timerTask;
    private boolean stopFlag;
    public boolean randomMove;

    private float lastEval = 0;
    public GraphBoard graphBoard;

    public Player(int color) {
        this.color = color;
        fBoard = new Board();
        // Seconds per move; startTimer turns it into milliseconds unless a running game clock sets
        // the budget.
        timeForMove = 10;
        stopFlag = false;
        randomMove = false;
    }

    public void setPosition(int[][] position) {
        fBoard.setPosition(position);
    }

    private void createTimer() {
        timer = new Timer();
        timerTask = new SearcherTimerTask();
        searchHandler = new Handler();
    }

    private void startTimer() {
        int tFM = timeForMove * 1000;
        if (clock != null && clock.gameTime > 0) {
            // With a clock the budget is a twentieth of the remaining time, e.g. 60 remaining
            // gives 60 * 1000 / 20 = 3000 ms; a remaining time of 0 gives 0, which is raised to
            // 100 ms so the timer still fires.
            tFM = clock.getRemainedTime() * 1000 / 20;
            if (tFM == 0) tFM = 100;
        }
        // A fresh Timer, task and Handler are made for every search because a TimerTask can be
        // scheduled only once and a cancelled Timer cannot be reused; the Handler binds to the
        // calling thread's Looper, which is where the search result is delivered.
        createTimer();
        startTimer(tFM);
    }

    private void startTimer(int time) {
        timer.schedule(timerTask, time);
    }

    private void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            } catch (Exception e) {
                timer = null;
            }
        }
    }

    private void overtime() {
        // Runs on the timer thread; lowering depth makes later searches by the same searcher
        // shallower once one has run out of time, and it never goes below 0.
        if (searcher.depth > 0) searcher.depth--;
        forceMove();
        stopTimer();
    }

    private void playerOnSearchMove(Move move) {
        // After stopSearch the result is dropped without touching the board; the flag is cleared
        // in both cases so the next search reports normally.
        if (!stopFlag) {
            if (timer != null) stopTimer();

            if (graphBoard != null && graphBoard.player1 == this)
                graphBoard.makeMove(move);
        }
        stopFlag = false;
    }

    class SearchThread extends Thread {
        Move move;

        @Override
        public void run() {
            searcher.board = fBoard;
            move = searcher.search((byte) color);
            // Kept for acceptDraw; it still holds 0 until a search has completed.
            lastEval = move.score;
            searchHandler.post(new Runnable() {
                @Override
                public void run() {
                    playerOnSearchMove(move);
                }
            });
        }
    }

    class SearcherTimerTask extends TimerTask {
        public void run() {
            overtime();
        }
    }

    private void searchAsync() {
        new SearchThread().start();
    }

    public int[][] getPosition() {
        return fBoard.getPosition();
    }

    public void search() {
        List<Move> moveList = generator.generate(fBoard, color);
        if (moveList.size() == 0) {
            playerOnSearchMove(null);
        } else if (moveList.size() == 1) {
            playerOnSearchMove(moveList.get(0));
        } else if (randomMove) {
            randomMove = false;
            playerOnSearchMove(moveList.get((int) (Math.random() * moveList.size())));
        } else {
            stopFlag = false;
            // Must come before searchAsync, since createTimer sets searchHandler, which
            // SearchThread posts to when it finishes.
            startTimer();
            searchAsync();
        }
    }

    public void stopSearch() {
        stopFlag = true;
        searcher.overtime = true;
        stopTimer();
    }

    public void forceMove() {
        searcher.overtime = true;
    }

    public boolean acceptDraw() {
        return (lastEval < -100);
    }
}
