/*
 * Adapts the Vungle SDK to the reward-video base adapter. load stores the app and placement ids,
 * then takes one of four paths: report a playable cached ad, request the ad on an initialized SDK,
 * start a one-time init that applies consent before requesting, or fail fast if an init is already
 * running. Load results come through loadListener or the init callback's auto-cache notice and go
 * to the LoadCallback. Playback events come through playListener and go to the base class's
 * adCallback, filtered by this adapter's placement. Readiness is left entirely to
 * Vungle.canPlayAd.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleRewardVideoAdapter extends BaseRewardVideoAdapter {
    private String appId;
    private String placementId;
    private LoadCallback loadCallback;
    /**
     * Static guard shared by all instances: it is set before Vungle.init and reset only by
     * onError. While it is true, a load on an uninitialized SDK reports "init in progress" instead
     * of starting a second init.
     */
    private static boolean initInProgress = false;

    private Context appContext;
    /**
     * Passed as it stands as the second argument to updateConsentStatus.
     */
    private static String sdkVersion = "1.0.0";

    private VungleRewardVideoAdapter(Context context) {
        // Only the application context is kept, so an Activity passed in is not referenced by the
        // adapter.
        this.appContext = context.getApplicationContext();
    }

    public static VungleRewardVideoAdapter newInstance(Context context) {
        return new VungleRewardVideoAdapter(context);
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.logError("VungleRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.logError("VungleRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = loadCallback;
        this.appId = affInfo.appId;
        this.placementId = affInfo.placementId;

        try {
            // Already initialized with a playable ad: the load completes synchronously from cache.
            if (Vungle.isInitialized() && isReady()) {
                onLoadFromCache();
                if (loadCallback != null) loadCallback.onLoaded(affInfo.getAdKey());
                return;
            }

            // Initialized but nothing playable: request the placement directly.
            if (Vungle.isInitialized()) {
                loadAdAfterInit();
                return;
            }

            //防止重复初始化
            if (!initInProgress) {
                initInProgress = true;
                Vungle.init(appId, appContext.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            // Consent is applied after init succeeds and before the ad request; a
                            // failure here is only logged and the load still proceeds.
                            Vungle.updateConsentStatus(
                                    AccessPrivacyInfoManager.isPrivacyInfoAccepted(appContext) ?
                                            Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, sdkVersion);
                        } catch (Throwable e) {
                            AdLogger.logWarning("vungle updateConsentStatus error with message: " + e.getMessage());
                        }
                        loadAdAfterInit();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        initInProgress = false;
                        if (VungleRewardVideoAdapter.this.loadCallback != null)
                            VungleRewardVideoAdapter.this.loadCallback.onError(affInfo.getAdKey(), "VungleRewardVideoAdapter init failed, throwable: " + throwable);
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                        // An ad the SDK cached by itself for this placement completes the load as
                        // a cache hit.
                        if (placementId.equals(VungleRewardVideoAdapter.this.placementId)) {
                            onLoadFromCache();
                            if (VungleRewardVideoAdapter.this.loadCallback != null)
                                VungleRewardVideoAdapter.this.loadCallback.onLoaded(affInfo.getAdKey());
                        }
                    }
                });
            } else if (loadCallback != null) {
                // A second load while init is running fails immediately instead of waiting for
                // that init.
                loadCallback.onError(affInfo.getAdKey(), "VungleRewardVideoAdapter init in progress");
            }
        } catch (Throwable e) {
            // Any throwable from the SDK calls above, including isReady, turns into a LoadCallback
            // error.
            if (VungleRewardVideoAdapter.this.loadCallback != null)
                VungleRewardVideoAdapter.this.loadCallback.onError(affInfo.getAdKey(), "VungleRewardVideoAdapter init exception: " + e);
        }
    }

    private void loadAdAfterInit() {
        // onLoadStart comes right before the request, so the cached paths above never mark a load
        // start.
        onLoadStart();
        Vungle.loadAd(placementId, loadListener);
    }

    @Override
    public String getType() {
        return AdPlatform.VUNGLE.getPlatformName();
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public boolean isPreloadable() {
        return true;
    }

    @Override
    public void show() {
        if (isReady()) {
            Vungle.playAd(placementId, new AdConfig(), playListener);
        }
    }

    @Override
    public boolean isReady() {
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void destroy() {
    }

    LoadAdCallback loadListener = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            // Callbacks for other placements are ignored.
            if (placementId.equals(VungleRewardVideoAdapter.this.placementId)) {
                VungleRewardVideoAdapter.super.onLoadSuccess();
                if (loadCallback != null) loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onError(String placementId, Throwable throwable) {
            if (placementId.equals(VungleRewardVideoAdapter.this.placementId)) {
                if (loadCallback != null)
                    loadCallback.onError(affInfo.getAdKey(), "VungleRewardVideoAdapter failed, throwable: " + throwable);
            }
        }
    };

    PlayAdCallback playListener = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            if (placementId.equals(VungleRewardVideoAdapter.this.placementId) && adCallback != null)
                adCallback.onAdOpened();
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            if (placementId.equals(VungleRewardVideoAdapter.this.placementId)) {
                if (adCallback != null) {
                    // A call-to-action click is reported only when playback ends, as onAdClicked
                    // followed by onAdClosed.
                    if (isCTAClicked) adCallback.onAdClicked();
                    adCallback.onAdClosed();
                }
            }
        }

        @Override
        public void onError(String placementId, Throwable throwable) {
            // A play error is reported as a close, so the caller's display flow still ends.
            if (placementId.equals(VungleRewardVideoAdapter.this.placementId) && adCallback != null)
                adCallback.onAdClosed();
        }
    };
}
