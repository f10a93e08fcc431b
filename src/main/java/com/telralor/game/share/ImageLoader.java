/*
 * Fetches images for ImageViews on a shared pool of four threads and sets them on the main thread.
 * load first records the requested url in the view's tag. Drawable ids are set at once, cached
 * bitmaps are reused, and anything else is read by decode from the network or a file. Before it
 * sets a finished bitmap, the main-thread step compares the url with the view's current tag, so a
 * view since asked for a newer url never shows a stale image. displayImage and a route banner
 * slides through load with caching on.
 */
package com.telralor.game.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.telralor.game.coinmarket.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image into an ImageView from an http(s) address, a "file://" or plain local path, or
 * "drawable://" + a drawable id. Files and remote images are read off the main thread and set on
 * it, only if the view has not been asked for another image meanwhile. As a banner loader, it
 * draws each slide through displayImage.
 */
public class ImageLoader extends com.youth.banner.b.a_2 {

    private static final String FILE = "file://";
    private static final String DRAWABLE = "drawable://";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * LruCache counts entries here, not bytes, so up to 64 bitmaps stay in memory whatever their
     * size.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(64);

    /**
     * Shows the image at url in view. With cache, the decoded image is kept in memory and reused
     * for the same url; without it the image is read anew (for files that get rewritten, and for
     * large one-off pictures). An empty url changes nothing.
     */
    public static void load(final String url, final ImageView view, final boolean cache) {
        // The tag is set before any early return, so even an empty url makes a pending load into
        // this view be dropped.
        view.setTag(R.id.image_loader_url, url);
        if (url == null || url.length() == 0) {
            return;
        }
        if (url.startsWith(DRAWABLE)) {
            // The text after the prefix is parsed as a decimal resource id; a non-numeric id
            // throws NumberFormatException.
            view.setImageResource(Integer.parseInt(url.substring(DRAWABLE.length())));
            return;
        }
        Bitmap cached = cache ? CACHE.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                // Only successful decodes are cached, so a failure is read again on the next load.
                if (bitmap != null && cache) {
                    CACHE.put(url, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode leaves the view as it was.
                        if (bitmap != null && url.equals(view.getTag(R.id.image_loader_url))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        try {
            InputStream in;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(url.startsWith(FILE) ? url.substring(FILE.length()) : url);
            }
            try {
                // decodeStream returns null for data that is not an image, and load treats that as
                // a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A connection or read error also yields null.
            return null;
        }
    }

    /** Draws one banner slide; path is its image address. */
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A banner path must be a String; any other object throws ClassCastException.
        load((String) path, imageView, true);
    }

    @Override
    public void a(Context context, Object path, ImageView imageView) {
        displayImage(context, path, imageView);
    }
}
