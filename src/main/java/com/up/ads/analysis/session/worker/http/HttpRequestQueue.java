/*
 * Splits events into batches of 50 and uploads each batch on a pool of two threads. Each finished
 * batch is reported to the listener, and a non-empty server response is saved as config. The
 * counters let callers see how many batches are pending and how many are sending.
 */
package com.up.ads.analysis.session.worker.http;

import android.text.TextUtils;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.analysis.util.Logger;
import com.up.ads.tool.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 把事件分批 POST 到统计服务器（meta-data UPADS_SERVER_URL + /analysis/events）
 */
public class HttpRequestQueue {
    private static final int BATCH_SIZE = 50;
    private static final int MAX_RUNNING = 2;

    private HttpRequestListener listener;
    /**
     * Fixed pool of two threads, so at most two batches are sent at once; the rest wait in the
     * executor's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    /**
     * Batches submitted but not yet finished, including those being sent.
     */
    private AtomicInteger queued = new AtomicInteger();
    /**
     * Batches currently inside send.
     */
    private AtomicInteger running = new AtomicInteger();

    public void setListener(HttpRequestListener listener) {
        this.listener = listener;
    }

    public void addEvents(List<HashMap<String, Object>> events) {
        // For example, 120 events make batches of 50, 50 and 20. An empty list submits nothing.
        for (int i = 0; i < events.size(); i += BATCH_SIZE) {
            final HttpRequest request = new HttpRequest(
                    new ArrayList<HashMap<String, Object>>(events.subList(i, Math.min(events.size(), i + BATCH_SIZE))));
            queued.incrementAndGet();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    running.incrementAndGet();
                    boolean success = send(request);
                    running.decrementAndGet();
                    queued.decrementAndGet();
                    // The listener is called without a null check, so setListener must come before
                    // addEvents.
                    listener.onRequestComplete(request, success);
                }
            });
        }
    }

    private boolean send(HttpRequest request) {
        AnalysisController controller = AnalysisController.getInstance();
        String server = Helper.getServerUrl(controller.getContext());
        // A missing server URL or no network counts as a failure without any HTTP call.
        if (TextUtils.isEmpty(server) || !listener.isNetworkAvailable()) {
            return false;
        }
        try {
            // 服务器返回事件开关配置 {config_ver, keys}
            String config = Helper.httpRequest(server + "/analysis/events", request.getBody());
            if (!TextUtils.isEmpty(config)) {
                controller.saveConfig(config);
            }
            return true;
        } catch (Exception e) {
            if (SdkFlags.debugEnabled) {
                Logger.log("[Request-" + request.id + "] failed: " + e);
            }
            return false;
        }
    }

    /**
     * True when both pool threads are sending.
     */
    public boolean isBusy() {
        return running.get() >= MAX_RUNNING;
    }

    public int getRunningCount() {
        return running.get();
    }

    public int getQueueSize() {
        return queued.get();
    }
}
