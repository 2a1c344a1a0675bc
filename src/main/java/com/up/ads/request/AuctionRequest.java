/*
 * Sends auction and ordering requests to the ad server on a worker thread pool. Results arrive
 * through Callback, normally on the worker thread.
 */
package com.up.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.request.callback.Callback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 竞价请求：POST 到 UPADS_SERVER_URL + AUCTION_PATH / ORDER_PATH，应答正文交给 Callback.onSuccess(String)。
 */
public class AuctionRequest {
    public static final String AUCTION_PATH = "/upads/auction";
    public static final String ORDER_PATH = "/upads/order";

    // 单个联盟出价，应答 "win" 表示胜出
    public static void requestAuction(Context context, String body, String platform, String unit, Callback callback) {
        // Platform and unit are appended to the query string as given.
        post(context, AUCTION_PATH + "?p=" + platform + "&u=" + unit, body, callback);
    }

    // 服务端对已加载的请求排序，应答 {"d":[requestId...]}
    public static void requestOrder(Context context, ArrayList<String> requestIds, Callback callback) {
        try {
            JSONObject body = new JSONObject();
            // For example, IDs "a" and "b" give the body {"d":["a","b"]}.
            body.put("d", new JSONArray(requestIds));
            post(context, ORDER_PATH, body.toString(), callback);
        } catch (Exception e) {
            callback.onFailed(e);
        }
    }

    private static void post(Context context, final String path, final String body, final Callback callback) {
        // The server URL is read on the calling thread; the request itself runs on the worker
        // pool.
        final String url = Helper.getServerUrl(context);
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // A missing server URL is turned into an exception, so it takes the same
                    // failure path as a network error.
                    if (TextUtils.isEmpty(url)) {
                        throw new Exception("UPADS_SERVER_URL is not set");
                    }
                    result = Helper.httpRequest(url + path, body);
                } catch (Exception e) {
                    AdLogger.error("AuctionRequest " + path + " failed: " + e.getMessage());
                    callback.onFailed(e);
                    return;
                }
                // onSuccess runs outside the try, so an exception thrown by the callback is not
                // reported through onFailed. The response is trimmed first.
                callback.onSuccess(result.trim());
            }
        });
    }
}
