/*
 * Stores small settings as strings in one private SharedPreferences file, reached through
 * GameApp.getInstance(), so it works only after GameApp.onCreate. get, put and remove are the raw
 * operations. getMarketStyle and getCoinChangedFlag read two fixed keys and turn them into ints.
 */
package com.telralor.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.telralor.game.share.MoneyUtils;

/**
 * The app's small settings and remembered choices, as strings in one preferences file.
 */
public class Prefs {

    private static final String FILE = "app_prefs";

    // Fetched on each call: the Application (and so the file's object) changes between tests.
    private static SharedPreferences prefs() {
        // Asked for by name on each call, so no SharedPreferences object is held here.
        return GameApp.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when it was never set or was removed. */
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    /** Stores the value; the last argument is its lifetime, always -1 (kept for good). */
    public static void put(String key, String value, long lifetimeMs) {
        // apply updates the in-memory copy at once and writes to disk later, so a get right after
        // sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        // After this, get returns null for the key.
        prefs().edit().remove(key).apply();
    }

    /** The rise/fall colouring style the switches store under "riseDrawType"; 1 (on) until set. */
    public static int getMarketStyle() {
        String value = get("riseDrawType");
        // A missing or empty value gives the default 1; any other text goes through
        // MoneyUtils.parseInt.
        return value == null || value.length() == 0 ? 1 : MoneyUtils.parseInt(value);
    }

    /** 1 when the rate currency was changed and the home list has not reloaded yet, else 0. */
    public static int getCoinChangedFlag() {
        return MoneyUtils.parseInt(get("riseDrawRateName"));
    }
}
