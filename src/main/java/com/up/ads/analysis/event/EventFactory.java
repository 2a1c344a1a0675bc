/*
 * Encodes event values as Base64 of their UTF-8 bytes and builds AnalysisEvent instances.
 */
package com.up.ads.analysis.event;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 创建事件，编码事件的值（Base64）
 */
public class EventFactory {

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line. For example, "ab" encodes to "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encodeList(List<Map<String, String>> list) {
        if (list == null) {
            // A null list gives an empty string rather than an encoded empty array.
            return "";
        }
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            // Null entries become JSON null so positions are kept. The whole array text is then
            // Base64-encoded.
            array.put(map == null ? JSONObject.NULL : new JSONObject(map));
        }
        return encode(array.toString());
    }

    /**
     * Only key, level and value are set; every other field keeps its default.
     */
    public static AnalysisEvent create(String key, int type, int level, String value) {
        AnalysisEvent event = new AnalysisEvent();
        event.key = key;
        event.level = level;
        event.value = value;
        return event;
    }
}
