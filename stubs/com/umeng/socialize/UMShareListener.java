package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.c.d;

/**
 * Stand-in for the share SDK's listener (not the SDK's code). The share service calls the
 * SHARE_MEDIA callbacks; a listener that overrides the c.d callbacks instead gets them from
 * these defaults. The platform may be null.
 */
public interface UMShareListener {

    default void onStart(SHARE_MEDIA platform) {
        onStart(new d(platform));
    }

    default void onResult(SHARE_MEDIA platform) {
        onResult(new d(platform));
    }

    default void onError(SHARE_MEDIA platform, Throwable t) {
        onError(new d(platform), t);
    }

    default void onCancel(SHARE_MEDIA platform) {
        onCancel(new d(platform));
    }

    default void onStart(d platform) {
    }

    default void onResult(d platform) {
    }

    default void onError(d platform, Throwable t) {
    }

    default void onCancel(d platform) {
    }
}
