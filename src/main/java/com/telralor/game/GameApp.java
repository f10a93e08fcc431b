package com.telralor.game;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;

/**
 * The Application class: holds the app context and the device id sent with logouts, and points
 * the requests at the server_url setting.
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
        ApiRequest.BASE_URL = getString(R.string.server_url);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
