/*
 * Collects ordered ad-request parameters and renders them as an encoded query string. init records
 * package, OS release and device model and then calls refreshParams, which can be called again
 * later to pick up the current publish and user ids from ConfigManager.
 */
package com.evtatro.android_independent_video_sdk.data.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.evtatro.android_independent_video_sdk.data.ConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告请求参数
 */
public class RequestParams {
    private final Context context;
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestParams(Context context) {
        this.context = context;
    }

    public void init(Activity activity) {
        params.put("pkg", activity.getPackageName());
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        refreshParams();
    }

    public void refreshParams() {
        params.put("pid", ConfigManager.getInstance(context).getPublishId());
        params.put("uid", ConfigManager.getInstance(context).getUserId());
    }

    public String toQuery() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // Null values become empty, so a missing user id still yields uid= in the query; after
        // init the keys keep insertion order with pkg first.
        return builder.build().getEncodedQuery();
    }
}
