/*
 * Asks the server for update info and keeps the parsed result in one shared instance. checkUpdate
 * sets the pending count to one and sends the request. The reply, whether it succeeded or failed,
 * goes through onRequestDone, which runs the caller's callback once the count reaches zero.
 * Callers then read the result through getLatestVersion. It returns null until a reply has
 * succeeded, and after that it holds the most recent successful reply.
 */
package com.telralor.game.ui.update;

import com.telralor.game.GameApp;
import com.telralor.game.Prefs;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.VersionUtil;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

/**
 * 检查更新
 */
public class UpdateChecker {

    private static UpdateChecker instance = null;
    /**
     * Counts down once per finished request in onRequestDone. The callback fires only on the call
     * that brings it to exactly 0; each check sets it to its number of requests.
     */
    private int pendingCount = 2;
    public interface UpdateCallback {
        void onFinished();
    }

    /**
     * 版本信息
     */
    public class VersionInfo {
        public String introduce = "";
        public String newVersion = "";
        public boolean hasUpdate = false;
        public String url = "";
    }

    VersionInfo latestVersion = null;

    private UpdateChecker() {

    }

    /**
     * Created on the first call and shared afterwards, so every caller shares pendingCount and
     * latestVersion.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public void checkUpdate(UpdateCallback callback) {
        pendingCount = 1;
        requestUpdateInfo(callback);
    }

    private void requestUpdateInfo(final UpdateCallback callback) {
        final String url = ApiRequest.BASE_URL + "/currencyMarket/Ver/get_update_info";
        ApiRequest req = new ApiRequest(url, 0);

        req.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // Always true, so the reply is handled however late it arrives.
                return true;
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                if (success) {
                    latestVersion = new VersionInfo();
                    latestVersion.newVersion = JsonUtil.getString(json, "new_ver");
                    latestVersion.url = JsonUtil.getString(json, "url");
                    latestVersion.introduce = JsonUtil.getString(json, "introduce");
                    // Any string difference counts as an update. For example, a server value of
                    // 1.2.0 against an installed 1.2 gives true, and so does a server version
                    // older than the installed one.
                    latestVersion.hasUpdate = !latestVersion.newVersion.equals(VersionUtil.getVersionName(GameApp.getInstance()));
                }
                onRequestDone(callback);
            }
        });
    }

    private void onRequestDone(UpdateCallback callback) {
        pendingCount--;
        if (pendingCount == 0) {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * title must be non-null, because its length is read. An empty title or a count of -1 returns
     * -1 and stores nothing. Any other negative count becomes 0; for example, ("A", -5) stores A:0
     * under PlatformNotice and returns 0.
     */
    private int clampAndLog(String title, int count) {
        if (title.length() == 0 || count == -1) {
            return -1;
        } else {
            if (count < 0) {
                count = 0;
            }
            Prefs.put("PlatformNotice", title + ":" + count, -1L);
            return count;
        }
    }

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }
}
