// Stand-in for the Vungle SDK (not the real SDK): init() and loadAd() answer on the main looper and succeed when the
// app id / placement id is non-empty; playAd() reports start, then a completed (rewarded) end.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final Set<String> loadedPlacements = Collections.synchronizedSet(new HashSet<String>());
    private static volatile boolean initialized;

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    callback.onError(new IllegalArgumentException("empty app id"));
                    return;
                }
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    /**
     * Empty in this stub; the real SDK records the consent state.
     */
    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized || TextUtils.isEmpty(placementId)) {
                    callback.onError(placementId, new IllegalStateException("no ad for placement: " + placementId));
                    return;
                }
                loadedPlacements.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    /**
     * This stub ignores config and shows nothing, reporting a start and a completed end at once;
     * the real SDK plays the ad and reports the end after it finishes.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!loadedPlacements.remove(placementId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            }
        });
    }
}
