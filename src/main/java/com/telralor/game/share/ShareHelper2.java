/*
 * Shares through Android's ACTION_SEND chooser and reports to a UMShareListener. share joins the
 * text, link and image URL into one message body, attaches a picture as a content URI when
 * ShareImageSource.toUri yields one, and starts the chooser. The listener hears onStart, then
 * either onResult once the chooser has started or onError when no activity can handle it. Every
 * call passes a null platform.
 */
package com.telralor.game.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.umeng.socialize.UMShareListener;

import java.io.File;

/**
 * Shares a title, text, link and picture. In place of the share SDK it hands the share to
 * Android's share chooser (ACTION_SEND) and tells the listener the share started and was handed
 * on; the platform is the user's choice in the chooser, so it is reported as null.
 */
public class ShareHelper2 {

    /** The picture of a share: a local file, a drawable of the app, or an image URL. */
    public static class ShareImageSource {
        /**
         * Each factory sets exactly one of path, resource and url; a resource of 0 means no
         * drawable.
         */
        final String path;
        final int resource;
        final String url;

        private ShareImageSource(String path, int resource, String url) {
            this.path = path;
            this.resource = resource;
            this.url = url;
        }

        public static ShareImageSource fromPath(String filePath) {
            return new ShareImageSource(filePath, 0, null);
        }

        public static ShareImageSource fromResource(int drawableRes) {
            return new ShareImageSource(null, drawableRes, null);
        }

        public static ShareImageSource fromUrl(String url) {
            return new ShareImageSource(null, 0, url);
        }

        Uri toUri(Activity activity) {
            // A file that no longer exists falls through to the other sources. The FileProvider
            // authority is the package name plus ".fileprovider", and it has to match a provider
            // declared in the manifest.
            if (path != null && path.length() > 0 && new File(path).exists()) {
                return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
            }
            if (resource != 0) {
                // Builds an android.resource URI from the package name and the numeric resource
                // id.
                return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + activity.getPackageName()
                        + "/" + resource);
            }
            // A URL image gives no URI; its address travels in the text instead.
            return null;
        }
    }

    public static void share(Activity activity, String title, String text, String url,
                             ShareImageSource image, UMShareListener listener) {
        StringBuilder body = new StringBuilder();
        // Null or empty parts are skipped and the rest are joined by newlines, so text "Hi" with
        // url "u" gives "Hi\nu".
        for (String part : new String[]{text, url, image == null ? null : image.url}) {
            if (part != null && part.length() > 0) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Uri picture = image == null ? null : image.toUri(activity);
        if (picture != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, picture);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        listener.onStart(null);
        try {
            activity.startActivity(Intent.createChooser(send, title));
            // This means only that the chooser opened, not that anything was sent.
            listener.onResult(null);
        } catch (ActivityNotFoundException e) {
            listener.onError(null, e);
        }
    }
}
