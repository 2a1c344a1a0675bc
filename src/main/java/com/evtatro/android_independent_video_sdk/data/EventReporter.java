/*
 * Fire-and-forget event reporting: each public report method builds an ordered parameter map of
 * event name, id, optional tr and extras, and hands it to requestUrl. requestUrl appends them as
 * query parameters to the event URL held in ReportUrls and issues a GET on a background thread.
 * Responses are only logged; exceptions are caught and logged, never retried or returned. With one
 * worker thread, requests run one at a time in submission order.
 */
package com.evtatro.android_independent_video_sdk.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evtatro.android_independent_video_sdk.data.request.ReportUrls;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件上报（config的report_path）和第三方追踪地址请求，结果不处理
 */
public class EventReporter {
    private static EventReporter instance;
    /**
     * One worker thread serialises all requests, so a slow endpoint delays later reports instead
     * of running them in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventReporter() {
    }

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void reportStart(String id, String tr) {
        report("start", id, tr, null);
    }

    public void reportEnd(String id, String tr) {
        report("end", id, tr, null);
    }

    public void reportError(String id, String tr) {
        report("error", id, tr, null);
    }

    public void reportResume(String id, String tr) {
        report("resume", id, tr, null);
    }

    public void reportStop(String id, String tr) {
        report("stop", id, tr, null);
    }

    public void reportPause(String id, String tr) {
        report("pause", id, tr, null);
    }

    /**
     * progress is passed through as given and time goes through String.valueOf, e.g. 2.5 becomes
     * "2.5" and 3 becomes "3.0".
     */
    public void reportProgress(String id, String tr, String progress, double time) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("progress", progress);
        params.put("time", String.valueOf(time));
        report("progress", id, tr, params);
    }

    public void reportComplete(String id, String tr) {
        report("complete", id, tr, null);
    }

    public void reportDownload(String id, String tr) {
        report("download", id, tr, null);
    }

    public void reportOutApp(String id, String tr) {
        report("outapp", id, tr, null);
    }

    public void reportOpen(String id, String tr) {
        report("open", id, tr, null);
    }

    public void reportDownloadCancel(String id, String tr) {
        report("download_cancel", id, tr, null);
    }

    /**
     * Package events send the package name in place of tr, so their query carries only event, id
     * and package.
     */
    public void reportDownloadFailed(String id, String packageName) {
        report("download_failed", id, null, packageParam(packageName));
    }

    public void reportDownloadSuccess(String id, String packageName) {
        report("download_success", id, null, packageParam(packageName));
    }

    public void reportInstallSuccess(String id, String packageName) {
        report("install_success", id, null, packageParam(packageName));
    }

    private Map<String, String> packageParam(String packageName) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("package", packageName);
        return params;
    }

    private void report(String event, String id, String tr, Map<String, String> extra) {
        // eventUrl stays null until ReportUrls.initFromConfig has run with both a server address
        // and a config, so events raised before then are logged and dropped.
        if (ReportUrls.eventUrl == null) {
            Logger.e("EventReporter", "no report url, event " + event + " dropped");
            return;
        }
        // Insertion order is kept, so the query starts with event and id, then tr and extras; an
        // extra with the same key as an earlier entry replaces its value in place.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", event);
        params.put("id", id);
        if (tr != null) {
            params.put("tr", tr);
        }
        if (extra != null) {
            params.putAll(extra);
        }
        requestUrl(ReportUrls.eventUrl, params);
    }

    /**
     * GET请求url，params作为参数附加
     */
    public void requestUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // buildUpon keeps any query already present in the URL and appends after it; a null value
        // becomes an empty string, e.g. a null id yields id= in the query.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        final String fullUrl = builder.build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // getResponseCode is what sends the request and waits for the status line; the
                    // response body is never read.
                    Logger.e("EventReporter", fullUrl + " -> " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.e("EventReporter", fullUrl + " failed: " + e);
                }
            }
        });
    }
}
