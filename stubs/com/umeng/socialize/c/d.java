package com.umeng.socialize.c;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the share SDK's other platform type (not the SDK's code): carries the platform. */
public class d {

    public final SHARE_MEDIA platform;

    public d(SHARE_MEDIA platform) {
        this.platform = platform;
    }
}
