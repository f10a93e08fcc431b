/*
 * Opens a URL by starting an ACTION_VIEW intent from the given activity, which lets the system
 * pick the app. When no app can handle it, startActivity throws ActivityNotFoundException.
 */
package com.telralor.game.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telralor.game.framework.FragmentRoot;

/**
 * Hands a link to the browser.
 */
public class ShareUtils {

    public static void openUrl(Activity activity, FragmentRoot fragment, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
