/*
 * isOk true comes with the saved user and a null errmsg; false comes with a null user and the text
 * to show.
 */
package com.telralor.game.account.login.callback;

import com.telralor.game.ui.userdata.UserInfo;

/**
 * The outcome of UserManager.login, on the main thread: the logged-in user, or the reason it failed.
 */
public interface LoginCallback {
    void onLoginResult(boolean isOk, UserInfo userInfo, String errmsg);
}
