package com.telralor.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.telralor.game.share.MoneyUtils;

/**
 * The app's small settings and remembered choices, as strings in one preferences file. A value
 * may be given a lifetime; once it has passed, the value reads as unset.
 */
public class Prefs {

    private static final String FILE = "app_prefs";
    private static final String EXPIRY_SUFFIX = ".expiry";

    // Fetched on each call: the Application (and so the file's object) changes between tests.
    private static SharedPreferences prefs() {
        return GameApp.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when it was never set, was removed or has expired. */
    public static String get(String key) {
        long expiry = prefs().getLong(key + EXPIRY_SUFFIX, -1L);
        if (expiry >= 0 && expiry <= System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return prefs().getString(key, null);
    }

    /** Stores the value for lifetimeMs milliseconds; a negative lifetime (-1) keeps it for good. */
    public static void put(String key, String value, long lifetimeMs) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (lifetimeMs < 0) {
            editor.remove(key + EXPIRY_SUFFIX);
        } else {
            editor.putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + lifetimeMs);
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).remove(key + EXPIRY_SUFFIX).apply();
    }

    /** The rise/fall colouring style the switches store under "riseDrawType"; 1 (on) until set. */
    public static int getMarketStyle() {
        String value = get("riseDrawType");
        return value == null || value.length() == 0 ? 1 : MoneyUtils.parseInt(value);
    }

    /** 1 when the rate currency was changed and the home list has not reloaded yet, else 0. */
    public static int getCoinChangedFlag() {
        return MoneyUtils.parseInt(get("riseDrawRateName"));
    }
}
