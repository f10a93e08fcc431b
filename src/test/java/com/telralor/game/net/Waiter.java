/*
 * Runs the main looper until ApiRequest.EXECUTOR has no active thread and the looper has nothing
 * due. The check runs in 10 ms polls and passes only after 10 quiet polls in a row. settle uses a
 * condition that is always true and a 10 s limit. until returns false on timeout or interrupt, and
 * otherwise true once settled and done holds.
 */
package com.telralor.game.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the main looper until the requests in flight have been delivered. */
public final class Waiter {

    private Waiter() {
    }

    /** Waits until no request is in flight and no main-thread task is due. */
    public static void settle() {
        until(() -> true, 10000);
    }

    /** Waits until the app is settled and done holds; false on timeout. */
    public static boolean until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = ((ThreadPoolExecutor) ApiRequest.EXECUTOR).getActiveCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            // Any busy poll resets the count: nine quiet polls then one busy one start again from
            // zero.
            quiet = idle ? quiet + 1 : 0;
            // A request handed to a pool thread counts as active only once that thread runs it,
            // so "settled" needs ~100 ms without activity, not a single glance.
            if (quiet >= 10 && done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
