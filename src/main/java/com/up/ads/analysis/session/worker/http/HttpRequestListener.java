/*
 * Receives the outcome of each upload request, and is asked whether the network is available
 * before each send.
 */
package com.up.ads.analysis.session.worker.http;

public interface HttpRequestListener {
    /**
     * 每个请求结束时回调一次，成功或失败
     */
    void onRequestComplete(HttpRequest request, boolean success);

    boolean isNetworkAvailable();
}
