/*
 * Sends two article requests under ApiRequest.BASE_URL. One reports that an article was read. The
 * other fetches the user's collected articles and checks whether the given article is among them.
 * Both tie their callback to the calling fragment through isValid, which returns whether that
 * fragment is still alive.
 */
package com.telralor.game.ui.article;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报文章阅读
 */

public class ArticleReadingRequester {

    public static void markArticleRead(final String articleId, final FragmentRoot fragment) {
        String api = String.format("%s/currencyMarket/News/add_article_reading", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(api, 0);
        // The article is identified only by this id parameter, and markArticleRead takes no
        // callback, so callers learn nothing of the outcome.
        request.addParam("article_id", articleId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String errorMsg, JSONObject content, boolean success) {
                if (success) {
                    JsonUtil.getString(content, "content");
                }
            }
        });
    }

    /**
     * Runs onCollected when the article is in the user's collection. Without a login the request
     * fails and nothing runs.
     */
    public static void loadCollected(final String articleId, final FragmentRoot fragment, final Runnable onCollected) {
        String api = String.format("%s/currencyMarket/News/get_article_enshrine_list", ApiRequest.BASE_URL);
        new ApiRequest(api, 1).send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject content, boolean success) {
                // A failed request or a missing items array leaves items null, and the loop
                // condition then stops before the first pass.
                JSONArray items = success ? content.optJSONArray("items") : null;
                for (int i = 0; items != null && i < items.length(); i++) {
                    // Ids are compared as exact strings, and the method returns at the first
                    // match, so onCollected runs at most once per call.
                    if (JsonUtil.getString(items.optJSONObject(i), "article_id").equals(articleId)) {
                        onCollected.run();
                        return;
                    }
                }
            }
        });
    }
}
