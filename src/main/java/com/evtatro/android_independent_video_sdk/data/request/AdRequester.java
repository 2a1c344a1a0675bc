/*
 * Fetches the video config and an ad from the server, each as a JSON object over a plain GET on a
 * new thread, and hands the result to a LoadCallback on the main thread. requestConfig and
 * requestAds build the URL from ReportUrls and AdManager's request parameters, then give get a
 * JSON callback that maps the object to ConfigData or AdInfo. get counts a body whose code field
 * is 0 as success. Every other outcome, including a missing server URL, reaches onFail with a
 * message and a code.
 */
package com.evtatro.android_independent_video_sdk.data.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.model.ConfigData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 配置和广告请求，结果在主线程回调
 */
public class AdRequester {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void requestConfig(Context context, final LoadCallback<ConfigData> callback) {
        String server = ReportUrls.getServerUrl(context);
        get(server == null ? null : server + "/video/config", new LoadCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                ConfigData config = new ConfigData();
                // optString yields an empty string for a missing field, so a success can still
                // carry empty paths.
                config.adPath = o.optString("ad_path");
                config.reportPath = o.optString("report_path");
                callback.onSuccess(config);
            }

            @Override
            public void onFail(String message, int code) {
                callback.onFail(message, code);
            }
        });
    }

    public void requestAds(Activity activity, int reason, final LoadCallback<AdInfo> callback) {
        // reason is appended as its own parameter after AdManager's query string, giving
        // "?<query>&reason=2" for reason 2.
        String query = AdManager.getInstance(activity).getRequestParams().toQuery();
        get(ReportUrls.adUrl == null ? null : ReportUrls.adUrl + "?" + query + "&reason=" + reason, new LoadCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                JSONObject ad = o.optJSONObject("ad");
                // A missing ad object, or one for which AdInfo.parse returns null, is reported as
                // failure code -2 even though the server answered with code 0.
                AdInfo adInfo = ad == null ? null : AdInfo.parse(ad.toString());
                if (adInfo == null) {
                    callback.onFail("广告数据错误", -2);
                } else {
                    callback.onSuccess(adInfo);
                }
            }

            @Override
            public void onFail(String message, int code) {
                callback.onFail(message, code);
            }
        });
    }

    /**
     * GET一个json，code为0时成功，否则以msg和code失败
     */
    private void get(final String url, final LoadCallback<JSONObject> callback) {
        if (url == null) {
            // The configuration error is also posted rather than called directly, so the callback
            // runs on the main thread after get has returned on every path.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail("未配置服务器地址", -1);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                int code;
                JSONObject result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Without HTTP 200 the body is not read, and the failure carries message "HTTP
                    // 404" and code 404 for a 404 reply.
                    code = connection.getResponseCode();
                    message = "HTTP " + code;
                    if (code == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                        JSONObject o = new JSONObject(out.toString("utf-8"));
                        // optInt yields 0 when the code field is absent, so a body without a code
                        // field counts as success.
                        code = o.optInt("code");
                        // On a nonzero code, such as 3 with msg "bad", the failure is reported as
                        // ("bad", 3).
                        message = o.optString("msg");
                        if (code == 0) {
                            result = o;
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Network, IO and JSON parse errors all map to code -1, with the exception
                    // text as the message.
                    code = -1;
                    message = e.toString();
                }
                // These are copied into final locals because the posted Runnable can only capture
                // effectively final values.
                final JSONObject data = result;
                final String failMessage = message;
                final int failCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(failMessage, failCode);
                        }
                    }
                });
            }
        }).start();
    }
}
