/*
 * Formats the current local time with a SimpleDateFormat made on each call, so no formatter
 * instance is shared between threads.
 */
package com.telralor.game.chongnengbase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** The current local time in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd". */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
