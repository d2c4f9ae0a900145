/*
 * Runs the whole app inside Robolectric. launch() starts the local game server, passes its address
 * through a system property, saves progress for a returning player, and builds MainActivity
 * through its lifecycle. Time passes only through run(), which steps the main looper in 16 ms
 * frames. Input goes through drag(), which turns world coordinates into touch events. stop() takes
 * the activity down before the server.
 */
package com.ixvelin.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.wordgame.LetterCell;
import app.wordgame.PlacedWord;
import scene.Vector2;
import server.GameServer;

/**
 * Starts the program as the host does: the stand-in game server on 127.0.0.1, then MainActivity,
 * whose frame loop runs on the main looper while run() lets time pass.
 */
public class GameRun {
    public final GameServer server = new GameServer();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** Starts the game; a level count above 0 makes a returning player. */
    public static GameRun start(int levelsWon) {
        return new GameRun().launch(levelsWon);
    }

    /** Starts the game against this run's server, which a test may set up first. */
    public GameRun launch(int levelsWon) {
        // The address is set before the activity is built so that the app finds it when it
        // launches.
        System.setProperty("game.server.url", server.start());
        if (levelsWon > 0) {
            // The "mlc" count is written with commit(), which saves at once, before the activity
            // is built and can read it.
            RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit().putInt("mlc", levelsWon).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Half a second of frames lets the first screen settle before the caller looks at it.
        run(0.5);
        return this;
    }

    /** Lets the given seconds of game time pass, giving background threads time to post back. */
    public void run(double seconds) {
        // Steps in 16 ms frames, rounding up: run(0.5) idles 32 frames, or 512 ms, and sleeps at
        // 0, 160, 320 and 480 ms.
        for (long ms = 0; ms < seconds * 1000; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Every tenth frame sleeps 2 ms of real time so that background threads can finish
            // their work and post it to the looper.
            if (ms % 160 == 0) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Drags a finger over the screen in world units (origin at the centre, y up). */
    public void drag(double x0, double y0, double x1, double y1) {
        View root = activity.context.rootView;
        touch(root, MotionEvent.ACTION_DOWN, x0, y0);
        // Eight evenly spaced moves, each followed by two frames (32 ms), let the game see the
        // finger travel. A tap sends eight moves on the same point.
        for (int i = 1; i <= 8; i++) {
            touch(root, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
            run(0.02);
        }
        touch(root, MotionEvent.ACTION_UP, x1, y1);
        run(0.1);
    }

    /** Drags over every word of the level shown, first letter to last, and waits for the win. */
    public void winLevel() {
        // The number of levels won before play; the last loop waits up to 10 s for it to change.
        int won = activity.context.storage.getInt("mlc");
        for (int i = 0; i < 100 && !(activity.game.board.ready && !activity.game.board.wordSlots.isEmpty()); i++) {
            run(0.1);
        }
        // An extra second lets the board finish appearing before the drags start.
        run(1);
        for (Object o : activity.game.board.wordSlots) {
            List<?> cells = ((PlacedWord) o).cells;
            Vector2 a = ((LetterCell) cells.get(0)).view.getAbsolutePosition();
            Vector2 b = ((LetterCell) cells.get(cells.size() - 1)).view.getAbsolutePosition();
            drag(a.x, a.y, b.x, b.y);
            run(1);
        }
        for (int i = 0; i < 100 && activity.context.storage.getInt("mlc") == won; i++) {
            run(0.1);
        }
    }

    /**
     * Converts world coordinates to pixels through the screen helper and sends the event to the
     * top of the view tree, then recycles it.
     */
    private void touch(View root, int action, double x, double y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action,
                (float) activity.context.screen.toScreenX(x), (float) activity.context.screen.toScreenY(y), 0);
        root.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    public void stop() {
        // The activity goes through pause, stop and destroy, in that order, before its server
        // stops.
        controller.pause().stop().destroy();
        server.stop();
    }
}
