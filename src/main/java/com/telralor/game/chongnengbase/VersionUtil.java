/*
 * Reads the installed app's versionName from the PackageManager for display.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /** The versionName of the installed app, or "" if the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks only for the basic package info, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
