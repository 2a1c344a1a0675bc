/*
 * Adapts the YouAPPi SDK to the reward-video base adapter. load checks the app and placement ids.
 * It then passes Helper.addToSingleThread a task that initializes the SDK, creates a rewarded ad
 * for the placement and requests it. The shared listener drops events for other placements. It
 * sends load results to the LoadCallback and open, click and close events to the base class's
 * adCallback. show and isReady catch every throwable, so SDK failures there come out as "not
 * ready" or a silent no-op.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YARewardedVideoAd;

public class YouappiRewardVideoAdapter extends BaseRewardVideoAdapter {
    private String placementId;

    private LoadCallback loadCallback;
    private Context context;

    private YARewardedVideoAd rewardedAd;

    private YouappiRewardVideoAdapter(Context context) {
        this.context = context;
    }

    public static YouappiRewardVideoAdapter newInstance(Context context) {
        return new YouappiRewardVideoAdapter(context);
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.logError("YouappiRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Missing ids end the load after logging, without any LoadCallback call.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.logError("YouappiRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = loadCallback;
        this.placementId = affInfo.placementId;

        // Init and request run inside a Runnable given to Helper.addToSingleThread; any throwable
        // inside it becomes a LoadCallback error with its message.
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result from init reports "init failed"; on success each load creates
                    // a new ad object for the placement.
                    if (YouAPPi.init(context, affInfo.appId)) {
                        rewardedAd = YouAPPi.getInstance().rewardedVideoAd(placementId);
                        // The listener is attached before load() so the load result reaches this
                        // adapter.
                        rewardedAd.setRewardedVideoAdListener(listener);
                        onLoadStart();
                        rewardedAd.load();
                    } else if (loadCallback != null) {
                        loadCallback.onError(affInfo.getAdKey(), "YouappiRewardVideoAdapter init failed");
                    }
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getAdKey(), "YouappiRewardVideoAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public String getType() {
        return AdPlatform.YOUAPPI.getPlatformName();
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void show() {
        // A throwable from isReady or show is swallowed, so a failed show has no visible effect
        // here.
        try {
            if (isReady()) {
                rewardedAd.show();
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public boolean isReady() {
        try {
            // All four must hold; a throwable from any of them gives false instead of propagating.
            return YouAPPi.getInstance() != null
                    && rewardedAd != null
                    && rewardedAd.isAvailable()
                    && AdSdkChecker.isYouappiAvailable();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void destroy() {
        // Dropping the reference makes isReady false until the next successful load.
        rewardedAd = null;
    }

    YARewardedVideoAd.RewardedVideoAdListener listener = new YARewardedVideoAd.RewardedVideoAdListener() {
        @Override
        public void onLoadFailure(String placementId, YAErrorCode yaErrorCode, Exception e) {
            // Only failures for this adapter's placement are reported.
            if (placementId.equals(YouappiRewardVideoAdapter.this.placementId)) {
                if (loadCallback != null)
                    loadCallback.onError(affInfo.getAdKey(), "YouappiRewardVideoAdapter failed with code: " + yaErrorCode);
            }
        }

        @Override
        public void onLoadSuccess(String placementId) {
            if (placementId.equals(YouappiRewardVideoAdapter.this.placementId)) {
                YouappiRewardVideoAdapter.super.onLoadSuccess();
                if (loadCallback != null) loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onShowFailure(String placementId, YAErrorCode yaErrorCode, Exception e) {
            if (placementId.equals(YouappiRewardVideoAdapter.this.placementId)) {
                // A show failure is reported as a close, so the caller's display flow still ends.
                if (adCallback != null) adCallback.onAdClosed();
            }
        }

        @Override
        public void onCardClose(String placementId) {
            if (placementId.equals(YouappiRewardVideoAdapter.this.placementId)) {
                if (adCallback != null) adCallback.onAdClosed();
            }
        }

        @Override
        public void onCardShow(String placementId) {

        }

        @Override
        public void onVideoStart(String placementId) {

        }

        @Override
        public void onVideoEnd(String placementId) {

        }

        @Override
        public void onVideoSkipped(String placementId, int position) {

        }

        @Override
        public void onAdClick(String placementId) {
            if (placementId.equals(YouappiRewardVideoAdapter.this.placementId)) {
                if (adCallback != null) {
                    adCallback.onAdClicked();
                }
            }
        }

        @Override
        public void onRewarded(String placementId) {

        }

        @Override
        public void onAdStarted(String placementId) {
            if (placementId.equals(YouappiRewardVideoAdapter.this.placementId)) {
                if (adCallback != null) adCallback.onAdOpened();
            }
        }

        @Override
        public void onAdEnded(String placementId) {

        }
    };
}
