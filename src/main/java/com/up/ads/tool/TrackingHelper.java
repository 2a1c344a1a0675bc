/*
 * Builder for analytics events sent through AnalyticsApi: build() makes a fresh instance, setKey
 * and addParams chain, and log() sends the key with the merged map. addParams copies entries into
 * the instance's own map, so a later entry with the same name overwrites an earlier one, and a
 * null map is skipped. Both send paths only log a Throwable and never rethrow it, and error()
 * ignores key and params.
 */
package com.up.ads.tool;

import com.up.ads.analysis.sdk.api.AnalyticsApi;

import java.util.HashMap;
import java.util.Map;

// 打点：交给统计模块上报
public class TrackingHelper {
    private String key;
    private Map<String, String> params = new HashMap<String, String>();

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public void log() {
        try {
            AnalyticsApi.logEventMap(key, params);
        } catch (Throwable e) {
            AdLogger.error("TrackingHelper log " + key + ": " + e.getMessage());
        }
    }

    // SDK内部异常上报
    public void error(String msg) {
        try {
            AnalyticsApi.logEvent("_NEW_SDK_ERROR", msg);
        } catch (Throwable e) {
            AdLogger.error("TrackingHelper error: " + e.getMessage());
        }
    }
}
