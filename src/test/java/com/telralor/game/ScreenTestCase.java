/*
 * Base for tests that drive one screen. show opens a fragment through open and keeps its root view
 * in screen, which text, tap(int), activity and started then read, so show must come first; with
 * screen still null they throw NullPointerException. Both taps call Waiter.settle after the click,
 * so requests and main-thread tasks are delivered before the next assertion. follow builds the
 * CommonFragmentActivity from the last started intent and replaces screen with its fragment's
 * view. Later lookups then act on the new screen.
 */
package com.telralor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.Waiter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** A test on one screen: its views by id, taps on them or on any shown text (dialogs, popups too). */
public abstract class ScreenTestCase extends AppTestCase {

    /**
     * Root view of the fragment under test: set by show and replaced by follow, null before
     * either.
     */
    protected View screen;

    /** FileProvider keeps the first test's storage folders; each test has its own. */
    @Before
    public void forgetSharedFolders() {
        // The cache is a static map, so it outlives a test in the same JVM; emptying it makes the
        // next lookup build its paths again from the current test's context.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected <T extends FragmentRoot> T show(Class<T> type, Intent extras) {
        T fragment = open(type, extras);
        screen = fragment.getView();
        return fragment;
    }

    protected Activity activity() {
        return (Activity) screen.getContext();
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected void tap(int id) {
        screen.findViewById(id).performClick();
        Waiter.settle();
    }

    /** Taps the shown text's nearest clickable view, in the topmost window that shows it. */
    protected void tap(String label) {
        // Windows are walked from last added to first, so a dialog or popup over the activity is
        // searched before the activity itself.
        View[] roots = WindowManagerGlobal.getInstance().getWindowViews().toArray(new View[0]);
        for (int i = roots.length - 1; i >= 0; i--) {
            View found = find(roots[i], label);
            if (found != null) {
                // Climbs from the matched text to its first clickable ancestor, e.g. a label
                // inside a clickable row taps the row.
                while (!found.isClickable()) {
                    found = (View) found.getParent();
                }
                found.performClick();
                Waiter.settle();
                return;
            }
        }
        // No shown window has that exact text, so the test fails here.
        throw new AssertionError("not shown: " + label);
    }

    /**
     * Depth-first in child order, returning the first exact match; a subtree that is not shown is
     * skipped whole.
     */
    private static View find(View v, String label) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the app started last, or null. */
    protected Intent started() {
        // Robolectric removes the intent it returns from the shadow's queue, so a second call
        // gives the next one or null.
        return shadowOf(activity()).getNextStartedActivity();
    }

    /** Goes on in the CommonFragmentActivity the app started. */
    protected void follow() {
        // Uses started(), so it consumes that intent; setup drives the activity to resumed before
        // the fragment in android.R.id.content is read.
        CommonFragmentActivity next = Robolectric.buildActivity(CommonFragmentActivity.class, started()).setup().get();
        Waiter.settle();
        screen = next.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    protected static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getText().toString();
    }
}
