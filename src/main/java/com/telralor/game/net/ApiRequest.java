/*
 * Sends one form-encoded HTTP request on a shared thread pool and hands the reply back on the main
 * thread. Parameters are collected with addParam; send then runs open on a worker thread, where
 * the session token may be added, the connection made and the body read. After that the status and
 * body are posted to the main thread. There, a callback that is gone (isValid false) gets nothing.
 * An ApiCallback gets the reply parsed as JSON, with success meaning HTTP 200 and code 0. An
 * HttpCallback gets the raw text.
 */
package com.telralor.game.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.game.account.UserManager;
import com.telralor.game.share.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the server. Mode 0 is a plain GET; mode 1 is a POST that carries the session
 * ("sid") when the caller did not add it. The request runs off the main thread and its result is
 * delivered on the main thread, only while the callback is still valid.
 */
public class ApiRequest {

    /** The server's address; GameApp sets it from the server_url setting. */
    public static String BASE_URL = "";

    /**
     * A cached pool makes threads as needed and reuses idle ones; every request in the app shares
     * it.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Sent as msg when no reply could be read at all.
     */
    private static final String NETWORK_ERROR = "网络连接失败";

    private final String url;
    private final int mode;
    /**
     * Insertion order is the order the parameters appear on the wire. Adding a name again replaces
     * its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Both methods are called on the main thread, isValid just before onResult.
     */
    public abstract static class ApiCallback {
        /** False once the result has nowhere to go (the page is gone). */
        public abstract boolean isValid();

        /** The parsed reply: json is null when the request failed before a reply was read. */
        public abstract void onResult(Object tag, String msg, JSONObject json, boolean success);
    }

    public ApiRequest(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void send(final ApiCallback callback) {
        run(new Delivery() {
            @Override
            public void deliver(int status, String body) {
                // Checked at delivery time, not send time, so a page closed while waiting is
                // skipped.
                if (callback == null || !callback.isValid()) {
                    return;
                }
                JSONObject json = parse(body);
                // No body (an IO failure) gives the network error text. A body that is not JSON,
                // such as an HTML error page, is passed through as msg, with json null.
                if (json == null) {
                    callback.onResult(ApiRequest.this, body == null ? NETWORK_ERROR : body, null, false);
                } else {
                    // Even a failed request with a JSON body comes here: status 200 with
                    // {"code":1,"msg":"x"} gives msg "x" and success false.
                    callback.onResult(ApiRequest.this, json.optString("msg"), json, isOk(status, json));
                }
            }
        });
    }

    public void send(final HttpCallback callback) {
        run(new Delivery() {
            @Override
            public void deliver(int status, String body) {
                if (callback != null && callback.isValid()) {
                    // Only a read body with status 200 counts as success. Any other status
                    // replaces the body with the network error text.
                    boolean ok = body != null && status == HttpURLConnection.HTTP_OK;
                    callback.onResult(ApiRequest.this, ok ? body : NETWORK_ERROR, ok);
                }
            }
        });
    }

    /** The text to show for a reply: the server's message, else s, else the fallback. */
    public static String getErrorMessage(JSONObject json, String s, String fallback) {
        // Text that starts with '{' is parsed so its "msg" can be used: a null json with s
        // {"msg":"bad"} gives "bad".
        if (json == null && s != null && s.startsWith("{")) {
            json = parse(s);
        }
        if (json != null && json.optString("msg").length() > 0) {
            return json.optString("msg");
        }
        // Without a server message, non-empty s is shown as it is; a null or empty s gives the
        // fallback.
        return s != null && s.length() > 0 ? s : fallback;
    }

    /** The reply body as JSON, or null when there is none or it is not JSON. */
    static JSONObject parse(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A reply succeeded when it came with HTTP 200 and code 0. */
    static boolean isOk(int status, JSONObject json) {
        // A reply without "code" reads as -1, so it fails. A 500 reply with code 0 fails too.
        return status == HttpURLConnection.HTTP_OK && json != null && json.optInt("code", -1) == 0;
    }

    interface Delivery {
        void deliver(int status, String body);
    }

    /**
     * Lets exchange run from a connection factory alone, without an ApiRequest instance.
     */
    interface Connector {
        HttpURLConnection connect() throws IOException;
    }

    private void run(Delivery delivery) {
        exchange(new Connector() {
            @Override
            public HttpURLConnection connect() throws IOException {
                // open runs here on the worker thread, so the sid check and encoding happen when
                // the request actually goes out.
                return open();
            }
        }, delivery);
    }

    /**
     * Connects and reads the reply off the main thread, then delivers status and body on it; the
     * body is null when no reply was read.
     */
    static void exchange(final Connector connector, final Delivery delivery) {
        // Bound to the main looper, so delivery lands on the main thread whatever thread send was
        // called from.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // -1 remains when no response code was read, e.g. the connection failed.
                int status = -1;
                String body = null;
                try {
                    HttpURLConnection conn = connector.connect();
                    status = conn.getResponseCode();
                    // From 400 up the reply body is on the error stream, so error bodies such as a
                    // JSON msg are still read.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    // A missing stream gives an empty body, which is not the same as the null of a
                    // failure.
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (IOException e) {
                    // Any IO failure gives a null body; the status may already be set, e.g. 200
                    // followed by a failed read.
                    body = null;
                }
                // Copied into finals so the posted Runnable can capture them.
                final int code = status;
                final String text = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        delivery.deliver(code, text);
                    }
                });
            }
        });
    }

    private HttpURLConnection open() throws IOException {
        // Only POST (mode 1) gets the session, and only if the caller has not set "sid". The value
        // is stored into params, so sending the same request again keeps the first sid.
        if (mode == 1 && !params.containsKey("sid") && UserManager.getInstance().isLoggedIn()) {
            params.put("sid", UserManager.getInstance().getUser().getToken());
        }
        String query = encode(params);
        HttpURLConnection conn;
        // Only mode 1 posts; every other mode is a GET.
        if (mode == 1) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Getting the output stream opens the connection, so the body is written here, before
            // the response code is read.
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes(StandardCharsets.UTF_8));
            out.close();
        } else {
            // With params, "/a?x=1" becomes "/a?x=1&y=2" and "/a" becomes "/a?y=2"; without them
            // the URL is used as it is.
            String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(full).openConnection();
        }
        // In milliseconds: 10 s to connect, 20 s to read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn;
    }

    static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are URL-encoded as UTF-8 and a null value becomes empty: phone "1
            // 2" and type null give "phone=1+2&type=".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        // Reads 8 KB chunks until read returns -1 at end of stream.
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte character split across chunks
        // stays whole.
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
