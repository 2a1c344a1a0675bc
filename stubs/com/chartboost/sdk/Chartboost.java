// Stand-in for the Chartboost SDK (not the real SDK): starts and caches rewarded videos on the main looper (start
// succeeds when the app id is non-empty, a cache when the location is); showRewardedVideo() reports displayed, then closed.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Set<String> cachedLocations = Collections.synchronizedSet(new HashSet<String>());
    private static volatile ChartboostDelegate delegate;

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void startWithAppId(Activity activity, final String appId, String appSignature) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null && !TextUtils.isEmpty(appId)) {
                    d.didInitialize();
                }
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void cacheRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean cached = !TextUtils.isEmpty(location);
                if (cached) {
                    cachedLocations.add(location);
                }
                ChartboostDelegate d = delegate;
                if (d == null) {
                    return;
                }
                if (cached) {
                    d.didCacheRewardedVideo(location);
                } else {
                    d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedLocations.contains(location);
    }

    /**
     * This stub shows no ad and reports display, then close, at once; the real SDK presents the
     * video and reports close only after the user dismisses it.
     */
    public static void showRewardedVideo(final String location) {
        if (!cachedLocations.remove(location)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null) {
                    d.didDisplayRewardedVideo(location);
                    d.didCloseRewardedVideo(location);
                }
            }
        });
    }

    /**
     * Returns a fixed string here, unlike the real SDK, which returns its version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
