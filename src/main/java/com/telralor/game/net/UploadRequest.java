/*
 * Sends files as one multipart/form-data POST and hands the reply to a callback. The caller sets
 * the url, adds files by form field, then calls execute. execute gives post to ApiRequest.exchange
 * as the connector and gets the status and body back through a delivery, which it forwards only
 * while the callback reports isActive. post writes the whole body before it returns the
 * connection: an optional sid part from the logged-in user, then one part per file in the order
 * added, then the closing boundary.
 */
package com.telralor.game.net;

import com.telralor.game.account.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads files as a multipart/form-data POST, with the session ("sid") as a form field when
 * logged in. It runs off the main thread; the reply is delivered on the main thread while the
 * callback is still active.
 */
public class UploadRequest {

    /**
     * Separates the parts: every part opens with "--" plus this value, and the body ends with it
     * followed by "--".
     */
    private static final String BOUNDARY = "----UploadRequestBoundary7d93a1";

    private String url;
    /**
     * Maps form field name to file path. Because it is keyed by field, adding a second file under
     * the same field replaces the first path, and insertion order sets the order of the parts.
     */
    private final Map<String, String> files = new LinkedHashMap<>();

    public interface UploadCallback {
        /** False once the reply has nowhere to go (the page is gone). */
        boolean isActive();

        /** ok is true for a reply with code 0; response is the raw body, null when none was read. */
        void onResponse(Object tag, boolean ok, String response);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Uploads are always sent as multipart/form-data, which is what the caller asks for. */
    public void setMultipart(boolean multipart) {
    }

    /** Adds the file at path as the form field fieldName. */
    public void addFile(String path, String fieldName) {
        files.put(fieldName, path);
    }

    public void execute(final UploadCallback callback) {
        ApiRequest.exchange(new ApiRequest.Connector() {
            @Override
            public HttpURLConnection connect() throws IOException {
                return post();
            }
        }, new ApiRequest.Delivery() {
            @Override
            public void deliver(int status, String body) {
                // A reply for a callback that is no longer active is dropped without any call.
                if (callback.isActive()) {
                    callback.onResponse(UploadRequest.this, ApiRequest.isOk(status, ApiRequest.parse(body)), body);
                }
            }
        });
    }

    private HttpURLConnection post() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Ten seconds to connect and sixty to wait for the reply.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        if (UserManager.getInstance().isLoggedIn()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"sid\"\r\n\r\n"
                    + UserManager.getInstance().getUser().getToken() + "\r\n");
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Only the last path segment is sent as the filename, so "/sdcard/a/b.png" goes as
            // "b.png". The part's data follows the blank line.
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + new File(file.getValue()).getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file.getValue());
            byte[] chunk = new byte[8192];
            int n;
            // Copies the file in 8 KB chunks so it is never held whole in memory; read returns -1
            // at the end of the file.
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            in.close();
            // Ends this part's data before the next boundary line.
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        // The request body is complete here, and the open connection goes back to the caller of
        // connect.
        out.close();
        return conn;
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
