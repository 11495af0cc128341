/*
 * Repeats an action on the main thread by having one Runnable run the action and then post itself
 * again. Because both start and stop go through a main-looper Handler, they only add or remove
 * that single posted Runnable, and stop ends the series until the next start.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread every half second, from start() until stop().
 */
public class Blinker {
    /**
     * The delay is counted from the end of each run, so a slow action stretches the interval.
     */
    private static final long PERIOD_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public Blinker(final Runnable action) {
        tick = new Runnable() {
            @Override
            public void run() {
                action.run();
                handler.postDelayed(this, PERIOD_MS);
            }
        };
    }

    /**
     * Runs the action now and then every period; a second start does not add a second series.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
