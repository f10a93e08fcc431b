package com.telralor.game;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

/**
 * The Application class: holds the app context and the device id sent with logouts.
 */
public class GameApp extends Application {

    public static String deviceId;

    private static GameApp instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
