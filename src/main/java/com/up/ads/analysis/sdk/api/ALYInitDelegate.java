package com.up.ads.analysis.sdk.api;

public interface ALYInitDelegate {
    boolean isApkPromotion();

    void doBackgroundOnInting(String requestId, String sessionId);

    void doSomethingAfterInit();
}
