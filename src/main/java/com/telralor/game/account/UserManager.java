package com.telralor.game.account;

import com.telralor.game.ui.userdata.UserInfo;

/**
 * The logged-in user. Its token is the session id ("sid") the server handed out at login.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private UserInfo user = new UserInfo();

    public static UserManager getInstance() {
        return instance;
    }

    public UserInfo getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user.getToken() != null && user.getToken().length() > 0;
    }
}
