/*
 * Assertion helpers that poll the screen until pending requests have answered, used by the tab
 * tests instead of fixed waits.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.net.Waiter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Checks on what a screen shows once the requests it waits for have answered. */
public final class Shows {

    private Shows() {
    }

    /** Waits (up to 5 s) for what the screen shows to become expected, then checks it. */
    public static void shows(Object expected, Supplier<Object> shown) {
        // A RuntimeException from the supplier, such as a failed cast or a view that is not there
        // yet, counts as not yet matching.
        Waiter.until(() -> {
            try {
                return expected.equals(shown.get());
            } catch (RuntimeException notYet) {
                return false;
            }
        }, 5000);
        // This runs after the wait whether or not the values matched, so a timeout fails with a
        // plain expected-versus-actual message or with the supplier's own exception.
        assertEquals(expected, shown.get());
    }

    /** The text of view id in each shown row of the list. */
    public static List<String> column(View list, int id) {
        List<String> texts = new ArrayList<>();
        // Every child must contain a TextView with this id; if one is missing, the call throws
        // NullPointerException.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
