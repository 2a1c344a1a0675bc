/*
 * Adapts the Youlan SDK to the reward-video base adapter. load checks the app id and ad space id,
 * then passes Helper.addToSingleThread a task. That task initializes the SDK if needed, or goes
 * straight to startRewardedVideo, which builds and starts a new RewardedVideo. A ready flag, set
 * by onAdReady and cleared when showing, decides isReady together with a live video object.
 * Listener events go to the LoadCallback for readiness and failures and to the base class's
 * adCallback for open and close.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;
import com.youlan.youlansdk.AdManager;
import com.youlan.youlansdk.listeners.AdManagerListener;
import com.youlan.youlansdk.listeners.RewardedVideoListener;
import com.youlan.youlansdk.views.ad.RewardedVideo;

public class YoulanRewardVideoAdapter extends BaseRewardVideoAdapter {
    private Context context;
    private LoadCallback loadCallback;
    private RewardedVideo rewardedVideo;
    private boolean ready;

    private YoulanRewardVideoAdapter(Context context) {
        this.context = context;
    }

    public static YoulanRewardVideoAdapter newInstance(Context context) {
        return new YoulanRewardVideoAdapter(context);
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.logError("YoulanRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Missing ids end the load after logging, without any LoadCallback call.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.youlanAdId)) {
            AdLogger.logError("YoulanRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = loadCallback;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                // On first use the client id is set and init is called, and a manager listener
                // starts the video on init success or reports init failure; once the SDK reports
                // init success, later loads start the video directly.
                if (!AdManager.isInitSuccess()) {
                    AdManager adManager = AdManager.getInstance();
                    AdManager.setClientId(affInfo.appId);
                    adManager.init(context);
                    AdManager.setManagerListener(new AdManagerListener() {
                        @Override
                        public void initSuccess() {
                            startRewardedVideo();
                        }

                        @Override
                        public void initFailed() {
                            if (loadCallback != null) {
                                loadCallback.onError(affInfo.getAdKey(), "YoulanRewardVideoAdapter init failed");
                            }
                        }
                    });
                } else {
                    startRewardedVideo();
                }
            }
        });
    }

    /**
     * Each call replaces the previous RewardedVideo with a new one configured with fixed size
     * values, the ad space id from youlanAdId and this adapter's listener, then marks the load
     * start and starts the request.
     */
    private void startRewardedVideo() {
        rewardedVideo = new RewardedVideo(context);
        rewardedVideo.setSize(1280, 720);
        rewardedVideo.setMnd(15);
        rewardedVideo.setMxd(60);
        rewardedVideo.setAdSpaceId(affInfo.youlanAdId);
        rewardedVideo.setListener(listener);
        onLoadStart();
        rewardedVideo.start();
    }

    @Override
    public String getType() {
        return AdPlatform.YOULAN.getPlatformName();
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void show() {
        try {
            if (isReady()) {
                // The flag is cleared before showing, so a shown ad is not reported ready again;
                // any throwable from showing is swallowed.
                ready = false;
                rewardedVideo.showAdActivity();
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public boolean isReady() {
        return rewardedVideo != null && ready && AdSdkChecker.isYoulanAvailable();
    }

    @Override
    public void destroy() {
        if (rewardedVideo != null) {
            // The listener is detached so the dropped video sends no more callbacks here; nulling
            // it makes isReady false.
            rewardedVideo.setListener(null);
            rewardedVideo = null;
        }
    }

    RewardedVideoListener listener = new RewardedVideoListener() {
        @Override
        public void onAdReady() {
            // Set before success is reported, so a caller checking isReady inside onLoaded sees
            // true.
            ready = true;
            YoulanRewardVideoAdapter.super.onLoadSuccess();
            if (loadCallback != null) loadCallback.onLoaded(affInfo.getAdKey());
        }

        @Override
        public void onPlayStarted(int duration, boolean cached) {
            if (adCallback != null) adCallback.onAdOpened();
        }

        @Override
        public void finished() {

        }

        @Override
        public void wasSuccessfulView() {

        }

        @Override
        public void closed() {
            if (adCallback != null) adCallback.onAdClosed();
        }

        @Override
        public void failed(String text) {
            // Every failure goes to the load callback, whether it happens during loading or later,
            // and the ready flag is left as it was.
            if (loadCallback != null)
                loadCallback.onError(affInfo.getAdKey(), "YoulanRewardVideoAdapter failed with message: " + text);
        }

        @Override
        public void browserClosed() {

        }
    };
}
