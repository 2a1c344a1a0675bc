/*
 * Plain data holder for one ad, filled from a JSON object by parse. parse reads each field with
 * the lenient opt accessors, so missing keys become defaults instead of errors, and converts JSON
 * arrays and objects of arrays with the strings and map helpers. Fields such as state and filePath
 * are not read from JSON and stay at their defaults after parse.
 */
package com.evtatro.android_independent_video_sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 广告信息（广告接口返回的ad，本地Ad_Info表，apk下载时按cid保存的信息）
 */
public class AdInfo {
    public String adId;
    public String appId;
    public int cid;
    public String orid;
    public String unitName;
    public String vorid;
    public String sid;
    public String dmid;
    public double point;
    public String tr;
    public boolean autoClose;
    public String prompt;
    public double impMin;//最短播放时间(ms)，之后显示关闭按钮
    public String[] freq;
    public String detail;//落地页内容
    public String detailType;//html或url
    public Map<String, String[]> impProgress;//播放进度追踪，key为"<x>_<ms>"
    public Map<String, String[]> downloadTrackings;//apk下载追踪 start/finish/open
    public Map<String, String[]> videoTrackings;//视频播放追踪 start/finish
    public double expire;//过期时间(秒)
    public String url;//视频地址，参数url为视频文件地址，rid为视频id
    public int adOpenType;
    public String adItunesId;
    public String[] clkTrackings;
    public int videoTemplateId;
    public String[] winNoticeUrls;
    public int state;
    public String packageName;
    public String filePath;//本地视频文件
    public String downloadUrl;//apk地址
    public String appName;
    public String endPage;//播放结束页html

    public static AdInfo parse(String json) {
        // A null string gives null and malformed JSON also gives null through the JSONException
        // catch, so callers must check the result for null.
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            AdInfo ad = new AdInfo();
            // optString returns an empty string for a missing key, so the fields read this way are
            // never null after a successful parse.
            ad.adId = o.optString("id");
            ad.appId = o.optString("appid");
            // Numeric fields default to 0 when absent or not convertible; optInt also coerces
            // numeric text, e.g. a cid of "12" becomes 12.
            ad.cid = o.optInt("cid");
            ad.orid = o.optString("orid");
            ad.unitName = o.optString("unitName");
            ad.vorid = o.optString("vorid");
            ad.sid = o.optString("sid");
            ad.dmid = o.optString("dmid");
            ad.point = o.optDouble("point", 0);
            ad.tr = o.optString("tr");
            ad.autoClose = o.optBoolean("autoClose");
            ad.prompt = o.optString("prompt");
            ad.impMin = o.optDouble("impMin", 0);
            // Array and map fields stay null when the key is missing or holds another JSON type,
            // unlike the string fields.
            ad.freq = strings(o.optJSONArray("freq"));
            ad.detail = o.optString("detail");
            ad.detailType = o.optString("detailType");
            ad.impProgress = map(o.optJSONObject("impProgress"));
            ad.downloadTrackings = map(o.optJSONObject("download_trackings"));
            ad.videoTrackings = map(o.optJSONObject("video_trackings"));
            ad.expire = o.optDouble("expire", 0);
            ad.url = o.optString("url");
            ad.adOpenType = o.optInt("ad_open_type");
            ad.adItunesId = o.optString("ad_itunes_id");
            ad.clkTrackings = strings(o.optJSONArray("clk_trackings"));
            ad.videoTemplateId = o.optInt("video_template_id");
            ad.winNoticeUrls = strings(o.optJSONArray("win_notice_urls"));
            ad.packageName = o.optString("package");
            ad.downloadUrl = o.optString("download_url");
            ad.appName = o.optString("app_name");
            ad.endPage = o.optString("end_page");
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        // Each element goes through optString, so numbers become their text form, e.g. 5 gives
        // "5", and the length always matches the JSON array.
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    private static Map<String, String[]> map(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String[]> result = new HashMap<>();
        // The result is a HashMap, so the JSON key order is not kept.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key whose value is not an array maps to null instead of being skipped, e.g.
            // {"a":"x"} gives a mapped to null.
            result.put(key, strings(object.optJSONArray(key)));
        }
        return result;
    }
}
