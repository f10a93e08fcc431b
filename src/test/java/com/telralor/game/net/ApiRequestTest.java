/*
 * Sends real HTTP requests through ApiRequest to the local Backend and checks what reaches the
 * callback: a list on success, the server's reason on refusal, a network error when nothing
 * listens, and no call at all once isValid is false. The callback only records into reply, and
 * Waiter.settle waits until delivery has happened before each assertion.
 */
package com.telralor.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * msg, json and success from the latest onResult; each stays null until a call arrives, which
     * lets the last test tell "not called" from "called".
     */
    private final Object[] reply = new Object[3];
    private boolean valid = true;

    private final ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void onResult(Object tag, String msg, JSONObject json, boolean success) {
            reply[0] = msg;
            reply[1] = json;
            reply[2] = success;
        }
    };

    @Before
    public void pointAtBackend() {
        ApiRequest.BASE_URL = "http://localhost:" + Backend.start(0);
        // Resets the backend so each test starts from the same server state.
        Backend.reset();
    }

    @Test
    public void listComesBackFromTheServer() throws Exception {
        new ApiRequest(ApiRequest.BASE_URL + "/currencyMarket/News/get_article_top_10", 0).send(callback);
        Waiter.settle();
        assertEquals(true, reply[2]);
        assertTrue(((JSONObject) reply[1]).getJSONArray("items").length() > 0);
    }

    @Test
    public void refusedRequestCarriesTheServersReason() {
        ApiRequest request = new ApiRequest(ApiRequest.BASE_URL + "/currencyMarket/market/add_optional", 1);
        request.addParam("bid", "BTC");
        request.send(callback);
        Waiter.settle();
        assertEquals(false, reply[2]);
        // getErrorMessage prefers the reason in the server's JSON over the message and the
        // default.
        assertEquals("请先登录", ApiRequest.getErrorMessage((JSONObject) reply[1], (String) reply[0], "未知错误"));
    }

    @Test
    public void unreachableServerGivesNetworkErrorAndGoneCallerGetsNothing() {
        // Nothing listens on local port 1, so the connection fails and json stays null.
        new ApiRequest("http://localhost:1/none", 0).send(callback);
        Waiter.settle();
        assertEquals(false, reply[2]);
        assertNull(reply[1]);
        assertEquals("网络连接失败", ApiRequest.getErrorMessage(null, (String) reply[0], "未知错误"));

        // Clearing success first makes a skipped callback visible as null.
        reply[2] = null;
        valid = false;
        new ApiRequest(ApiRequest.BASE_URL + "/currencyMarket/News/get_article_top_10", 0).send(callback);
        Waiter.settle();
        assertNull(reply[2]);
    }
}
