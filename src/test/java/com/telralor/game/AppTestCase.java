/*
 * Robolectric base for the app's tests. Before each test, startClean starts the backend, resets it
 * to its seed state, points ApiRequest at it, empties the static prefs and logs out. The helpers
 * log in, open a fragment in a CommonFragmentActivity or start MainActivity, and each one calls
 * Waiter.settle before returning so that pending requests have finished.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.userdata.CoinPrefs;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Base of the app's tests: the backend stand-in in its seed state, logged out, prefs empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startClean() throws Exception {
        int port = Backend.start(0);
        Backend.reset();
        // Set before any request in the test, so every ApiRequest goes to the local backend on the
        // port start returned.
        ApiRequest.BASE_URL = "http://localhost:" + port;
        // CoinPrefs and UserManager are static and outlive each test's Application: empty the
        // prefs file CoinPrefs holds (the login, the chosen group, the coin settings).
        Field prefs = CoinPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();
        UserManager.getInstance().logout(null);
    }

    /** Logs the seed user in, as the login screen does. */
    protected void login() {
        // The result callback is ignored; Waiter.settle is what makes the login finish before the
        // test goes on.
        UserManager.getInstance().login(false, "13800138000", HashUtil.hash("!@#$%(123456)%$#@!"), (ok, user, msg) -> { });
        Waiter.settle();
    }

    /** The intent that opens the fragment in a CommonFragmentActivity. */
    protected static Intent intentFor(Class<?> type) {
        // A bare Activity built only to serve as the Context for createIntent.
        return CommonFragmentActivity.createIntent(Robolectric.buildActivity(Activity.class).get(), type.getName());
    }

    /** Opens the fragment in a CommonFragmentActivity, with the extras (may be null). */
    @SuppressWarnings("unchecked")
    protected <T extends FragmentRoot> T open(Class<T> type, Intent extras) {
        Intent intent = intentFor(type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        CommonFragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        Waiter.settle();
        // The cast is unchecked, and findFragmentById gives null when no fragment sits in
        // android.R.id.content.
        return (T) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected MainActivity startMain() {
        // setupActivity takes the activity through its start-up lifecycle, and settle then lets
        // the requests it started finish.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Waiter.settle();
        return main;
    }
}
