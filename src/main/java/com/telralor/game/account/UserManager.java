/*
 * Keeps the logged-in user for the whole process: it is loaded from CoinPrefs when the class loads
 * and saved back on every login and logout. login posts the phone and secret through ApiRequest,
 * builds a UserInfo from the reply's top-level fields and reports to LoginCallback on the main
 * thread. The stored token is what ApiRequest adds as "sid" to later POST requests, so isLoggedIn
 * decides whether requests carry a session.
 */
package com.telralor.game.account;

import com.telralor.game.account.login.callback.LoginCallback;
import com.telralor.game.account.request.listener.ResultListener;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.telralor.game.ui.userdata.UserInfo;

import org.json.JSONObject;

/**
 * The logged-in user. Its token is the session id ("sid") the server handed out at login. The
 * user is kept in CoinPrefs, so a login lasts until logout, across restarts of the app.
 */
public class UserManager {

    /**
     * Created eagerly when the class loads, so there is only this one instance.
     */
    private static final UserManager instance = new UserManager();

    /**
     * Read from CoinPrefs once, when the class initializes. isLoggedIn calls getToken on it, so it
     * is expected to be non-null.
     */
    private UserInfo user = CoinPrefs.loadUserInfo();

    public static UserManager getInstance() {
        return instance;
    }

    public UserInfo getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user.getToken() != null && user.getToken().length() > 0;
    }

    /** Logs in with the phone and either the SMS code (byCode) or the password hash. */
    public void login(boolean byCode, String phone, String secret, final LoginCallback callback) {
        // Mode 1 makes this a POST. When a user is still logged in, ApiRequest also adds that
        // user's sid to this request.
        ApiRequest req = new ApiRequest(ApiRequest.BASE_URL + "/currencyMarket/user/login", 1);
        req.addParam("phone", phone);
        // "2" marks an SMS-code login and "1" a password login. The secret then goes under "vcode"
        // or "password" to match.
        req.addParam("type", byCode ? "2" : "1");
        req.addParam(byCode ? "vcode" : "password", secret);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Always valid, so the result is delivered even after the calling screen has gone;
                // the callback must cope with that.
                return true;
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (!success) {
                    // The message comes from the reply's "msg" if it has one, otherwise the raw
                    // text, otherwise the fixed fallback.
                    callback.onLoginResult(false, null, ApiRequest.getErrorMessage(json, msg, "登录失败"));
                    return;
                }
                // JsonUtil gives "" for any field the reply lacks, so a reply with no "sid" stores
                // an empty token and isLoggedIn stays false.
                UserInfo info = new UserInfo(JsonUtil.getString(json, "nickname"), JsonUtil.getString(json, "phone"));
                info.setToken(JsonUtil.getString(json, "sid"));
                info.setImageUrl(JsonUtil.getString(json, "head_url"));
                // The user is replaced in memory and saved before the callback runs, so the
                // callback already sees isLoggedIn.
                user = info;
                CoinPrefs.saveUserInfo(info);
                callback.onLoginResult(true, info, null);
            }
        });
    }

    /** Forgets the login here and in CoinPrefs; the listener, if any, is then told 0. */
    public void logout(ResultListener listener) {
        // No server call is made. The empty user replaces the old one and is saved, so the logout
        // also holds across restarts.
        user = new UserInfo();
        CoinPrefs.saveUserInfo(user);
        if (listener != null) {
            listener.onResult(0);
        }
    }
}
