/*
 * Sets up process-wide state when the app starts, and offers static helpers that rely on it.
 * onCreate stores the Application, points ApiRequest.BASE_URL at the server_url resource, reads
 * the device's ANDROID_ID and the internal_test flag. Every static getter and Prefs depend on
 * onCreate having run first. The offline choice is kept through Prefs under "offlineMode" as "1"
 * or "0". restartApp and getStoragePath work on their own and need only their arguments.
 */
package com.telralor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.MainActivity;

import java.io.File;

/**
 * The Application class: holds the app context and the device id sent with logouts, and points
 * the requests at the server_url setting.
 */
public class GameApp extends Application {

    /**
     * ANDROID_ID read once in onCreate; null until then.
     */
    public static String deviceId;

    /**
     * Set in onCreate. Prefs fetches its preferences through this, so nothing in Prefs works
     * before onCreate.
     */
    private static GameApp instance;
    /** Internal-test builds (R.bool.internal_test) mark their version and offer the online/offline switch. */
    private static boolean internalTest;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must come before any request is built, because ApiRequest users such as UserManager
        // add BASE_URL to the path when they create the request.
        ApiRequest.BASE_URL = getString(R.string.server_url);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        internalTest = getResources().getBoolean(R.bool.internal_test);
    }

    public static boolean isInternalTest() {
        return internalTest;
    }

    public static boolean isModeSwitchable() {
        // The same flag as isInternalTest, so the switch is offered on exactly the internal-test
        // builds.
        return internalTest;
    }

    /** The online/offline choice of the switch, kept across restarts; online until switched. */
    public static boolean isOfflineMode() {
        // A missing key gives null, so a fresh install reads as online; "0" reads as online too.
        return "1".equals(Prefs.get("offlineMode"));
    }

    public static void setOfflineMode(boolean offline) {
        Prefs.put("offlineMode", offline ? "1" : "0", -1L);
    }

    /** Starts the app afresh on its main screen, closing the screens open now. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the whole task, so MainActivity becomes its only
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The folder subDir ("/QRCode/") in the device's picture storage, made if missing, with
     * fileName appended when given.
     */
    public static String getStoragePath(String subDir, String fileName) {
        // The folder's parent is the shared Pictures directory; mkdirs makes any missing parents
        // as well.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subDir);
        dir.mkdirs();
        // The path is joined as plain text, so subDir needs slashes at both ends, e.g. Pictures
        // path + "/QRCode/" + "a.png" gives ".../Pictures/QRCode/a.png"; a null fileName returns
        // the folder path ending in '/'.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + subDir
                + (fileName == null ? "" : fileName);
    }
}
