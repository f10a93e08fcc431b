package com.telralor.game.ui.imageshare;

import com.telralor.game.net.ApiRequest;

/** The link shared with the app's pictures. */
public class ImageShareConfig {

    /**
     * The server's address (the server_url setting). It is read when the class is first used, on
     * a share, long after GameApp has set ApiRequest.BASE_URL.
     */
    public static final String SHARE_URL = ApiRequest.BASE_URL;
}
