/*
 * Measures and empties the app's internal and external cache folders by walking their file trees
 * recursively. getCacheSize adds both sizes into one label, and clearCache deletes their contents
 * depth-first. A null external cache folder (when external storage is not available) counts as
 * empty.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders (internal and external): their size as a label such as "(12KB)" or
 * "(1.5MB)", and emptying them.
 */
public class CacheUtil {

    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Below 1 MiB the size is shown as whole KB, rounded down: 1500 bytes gives "(1KB)" and
        // 500 bytes gives "(0KB)".
        if (size < 1024 * 1024) {
            return "(" + size / 1024 + "KB)";
        }
        // Locale.US keeps '.' as the decimal mark: 1572864 bytes gives "(1.5MB)".
        return String.format(Locale.US, "(%.1fMB)", size / 1024f / 1024f);
    }

    /** Deletes everything inside the cache folders; the folders themselves stay. */
    public static void clearCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        // A plain file counts its length. A folder counts the sum of its children, and an
        // unreadable folder (listFiles null) counts 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children are emptied first, because File.delete does not remove a folder
                // that still has contents.
                clear(child);
                child.delete();
            }
        }
    }
}
