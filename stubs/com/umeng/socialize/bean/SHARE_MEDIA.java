package com.umeng.socialize.bean;

/** Stand-in for the share SDK's platform list (not the SDK's code): the platforms the app offers. */
public enum SHARE_MEDIA {
    /**
     * The SDK's own list holds many more platforms than these four.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
