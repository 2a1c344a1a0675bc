/*
 * Wraps the static Chartboost SDK for rewarded video behind one shared adapter tied to the most
 * recent Activity. The first load applies the data-collection consent, starts the SDK and runs its
 * create, start and resume calls. The delegate's didInitialize then sets the static initialized
 * flag and requests a rewarded video for the configured location, while later loads request it
 * directly. Cache and failure events go to the LoadCallback stored by load, and display, click and
 * close events for both interstitials and rewarded videos go to adCallback.
 */
package com.up.ads.adapter.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;

public class ChartboostRewardVideoAdapter extends BaseRewardVideoAdapter {
    private static ChartboostRewardVideoAdapter instance;
    private Activity activity;
    /**
     * Static and shared by the whole process; it is set only in didInitialize and decides whether
     * load starts the SDK or only asks for another cached video.
     */
    public static boolean initialized = false;
    /**
     * LoadCallback from the latest load, which the delegate's cache and failure events report to.
     */
    private LoadCallback callback;

    private ChartboostRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    /**
     * Returns null when context is not an Activity, since Chartboost's lifecycle calls take an
     * Activity; each successful call rebinds the adapter to the given Activity.
     */
    public static ChartboostRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)) {
            AdLogger.error("ChartboostRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        if (instance == null) {
            synchronized (ChartboostRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new ChartboostRewardVideoAdapter(context);
                }
            }
        }
        instance.activity = (Activity) context;
        return instance;
    }
    ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            if (callback != null) {
                // Delegate load results are keyed as platformName, an underscore, then the
                // location, so location Default gives a key ending in _Default.
                callback.onLoaded(affInfo.platformName + "_" + location);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location,
                                              CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            if (callback != null) {
                callback.onError(affInfo.platformName + "_" + location, "ChartboostRewardVideoAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            // A click on an interstitial is reported to adCallback as a click followed by a close.
            super.didClickInterstitial(location);
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            // Only a cached rewarded video marks base load success; a cached interstitial above
            // notifies callback without it.
            ChartboostRewardVideoAdapter.super.onLoadSuccess();
            if (callback != null) {
                callback.onLoaded(affInfo.platformName + "_" + location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location,
                                               CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            if (callback != null) {
                callback.onError(affInfo.platformName + "_" + location, "ChartboostRewardVideoAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            // A click on a rewarded video is likewise reported as a click followed by a close.
            super.didClickRewardedVideo(location);
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void didInitialize() {
            super.didInitialize();
            // The flag is set before the first cache request, so every later load skips SDK
            // startup and requests a video directly.
            initialized = true;
            // On the first load the load start is recorded here rather than in load, because the
            // cache request has to wait until the SDK reports it is initialized.
            ChartboostRewardVideoAdapter.super.onLoadStart();
            Chartboost.cacheRewardedVideo(affInfo.chartboostLocation);
        }
    };

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.warn("ChartboostRewardVideoAdapter mAffInfo == null");
            return;
        }
        // appId and secondaryKey are both required; with either empty, load returns without
        // calling loadCallback.
        if (TextUtils.isEmpty(affInfo.appId)
                || TextUtils.isEmpty(affInfo.secondaryKey)) {
            AdLogger.warn("ChartboostRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        // An empty location is replaced with Default and written back into affInfo, so isReady,
        // show and the cache request all use the same location.
        if (TextUtils.isEmpty(affInfo.chartboostLocation)) {
            AdLogger.warn("ChartboostRewardVideoAdapter location is empty, set to default");
            affInfo.chartboostLocation = "Default";
        }
        callback = loadCallback;
        // Cache hit: the SDK is initialized and a rewarded video for the location is already
        // stored, so the caller is told it is loaded without a new request.
        if (initialized && isReady()) {
            super.onLoadFromCache();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
            return;
        }
        // The delegate is installed before startWithAppId so that didInitialize, which issues the
        // first cache request, reaches this adapter.
        Chartboost.setDelegate(delegate);
        if (!initialized) {
            // Data collection is restricted whenever the user has not accepted the privacy info.
            Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            Chartboost.startWithAppId(activity, affInfo.appId, affInfo.secondaryKey);
            // The lifecycle calls follow startWithAppId on the same Activity that started the SDK.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
        } else {
            super.onLoadStart();
            Chartboost.cacheRewardedVideo(affInfo.chartboostLocation);
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            // The lifecycle calls are repeated for the current Activity, which may differ from the
            // one used at startup, before the video for the location is shown.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showRewardedVideo(affInfo.chartboostLocation);
        }
    }

    @Override
    public String getType() {
        return AdPlatform.CHARTBOOST.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Reads affInfo.chartboostLocation, so affInfo must already be set when this is called.
        if (Chartboost.hasRewardedVideo(affInfo.chartboostLocation)
                && AdSdkChecker.isChartboostAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {}

    @Override
    public void restoreForPreload() {}
}
