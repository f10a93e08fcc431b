/*
 * Runs repeating main-thread ticks keyed by an id. Each id holds at most one runnable in ticks,
 * which is what lets stop find and cancel it. For example, start(3, 0, 1000) calls onTick(3) on
 * the next pass of the main loop and then once every second.
 */
package com.telralor.game.share;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Calls its listener on the main thread with a tick id: first after the start delay, then once
 * every interval until stop is called with that id.
 */
public class CountdownTimer {

    public interface OnTickListener {
        void onTick(int tickId);
    }

    private final OnTickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> ticks = new SparseArray<>();

    public CountdownTimer(OnTickListener listener) {
        this.listener = listener;
    }

    public void start(final int tickId, int delayMs, final int intervalMs) {
        // Starting an id again cancels its earlier schedule, so an id never runs two chains of
        // ticks at once.
        stop(tickId);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Scheduled before the listener runs, so a stop from inside onTick cancels it.
                handler.postDelayed(this, intervalMs);
                listener.onTick(tickId);
            }
        };
        ticks.put(tickId, tick);
        handler.postDelayed(tick, delayMs);
    }

    /**
     * An id that was never started, or is already stopped, is ignored.
     */
    public void stop(int tickId) {
        Runnable tick = ticks.get(tickId);
        if (tick != null) {
            handler.removeCallbacks(tick);
            ticks.remove(tickId);
        }
    }
}
