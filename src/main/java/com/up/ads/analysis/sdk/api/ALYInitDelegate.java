/*
 * Hooks for a promotion check, background referrer and user-id work, and post-init work.
 */
package com.up.ads.analysis.sdk.api;

public interface ALYInitDelegate {
    boolean isApkPromotion();

    void doBackgroundOnInting(String referrer, String userId);

    void doSomethingAfterInit();
}
