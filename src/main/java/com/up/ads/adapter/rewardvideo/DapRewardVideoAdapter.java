/*
 * Loads and plays a DU video ad for a numeric placement id through one shared adapter. load checks
 * appKey and placementId, stores the callback and queues work through Helper.addToSingleThread. On
 * the first run that work sets consent and initializes DuAdNetwork and DuVideoAdSDK once per
 * process, then loadVideoAd parses the placement id, gets the DuVideoAd and starts its load. The
 * shared listener sends playable and error results to the stored LoadCallback, and turns playback
 * start and end into opened, clicked, rewarded and closed events on adCallback. destroy detaches
 * the listener and drops the ad, so isReady turns false.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdSDK;
import com.duapps.ad.video.DuVideoAdsManager;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

public class DapRewardVideoAdapter extends BaseRewardVideoAdapter {
    private static DapRewardVideoAdapter instance;
    private DuVideoAd videoAd;
    /**
     * Context used by show to play the ad; unlike the other adapters, getInstance accepts any
     * Context here.
     */
    private Context  context;
    private LoadCallback callback;
    /**
     * Static and shared by the whole process; it is set only after both SDK init calls return, so
     * if either throws it stays false and the next load tries again.
     */
    private static boolean sdkInitialized = false;

    private DapRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call rebinds the shared adapter to the given context, which show then plays with.
     */
    public static DapRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized (DapRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new DapRewardVideoAdapter(context);
                }
            }
        }
        instance.context = context;
        return instance;
    }

    /**
     * The placement id must parse as an int, so "12345" gives 12345; a non-numeric id clears
     * videoAd, reports an error to callback and starts no load.
     */
    private void loadVideoAd() {
        int pidNum = 0;
        try {
            pidNum = Integer.parseInt(affInfo.placementId);
        } catch (Throwable e) {
            videoAd = null;
            if (callback != null) {
                callback.onError(affInfo.getAdKey(), "DapRewardVideoAdapter invalid placementId: " + affInfo.placementId);
            }
            return;
        }
        // The ad comes from the SDK-wide context, not from the context field, which is used only
        // to play.
        videoAd = DuVideoAdsManager.getVideoAd(UPAdsSdk.getContext(), pidNum);
        videoAd.setListener(listener);
        videoAd.load();
    }

    DuVideoAdListener listener = new DuVideoAdListener() {
        @Override
        public void onAdStart() {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        // At the end of playback a click is reported first if one happened, then a reward if the
        // view counted as successful, and a close in every case.
        @Override
        public void onAdEnd(AdResult result) {
            if (result.isCallToActionClicked()) {
                if (adCallback != null) {
                    adCallback.onAdClicked();
                }
            }
            if (result.isSuccessfulView()) {
                if (adCallback != null) {
                    adCallback.onAdRewarded();
                }
            }
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (callback != null) {
                callback.onError(affInfo.getAdKey(), "DapRewardVideoAdapter failed with message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdPlayable() {
            DapRewardVideoAdapter.super.onLoadSuccess();
            if (callback != null) {
                callback.onLoaded(affInfo.getAdKey());
            }
        }
    };

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.warn("DapRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appKey) || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.warn("DapRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        callback = loadCallback;
        // Initialization and loading run on Helper's single thread instead of the caller's thread,
        // and any Throwable there is caught and reported to callback as a load error.
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!sdkInitialized) {
                        Context context = UPAdsSdk.getContext();
                        DuAdNetwork.setConsentStatus(context, AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
                        DuAdNetwork.init(context, affInfo.appKey);
                        DuVideoAdSDK.init(context, affInfo.appKey);
                        sdkInitialized = true;
                    }
                    // Load start is recorded only after the SDK is initialized, so a failed init
                    // reports an error without a load start.
                    onLoadStart();
                    loadVideoAd();
                } catch (Throwable th) {
                    if (callback != null) {
                        callback.onError(affInfo.getAdKey(), "DapRewardVideoAdapter failed with throwable: " + th.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            // Plays with the context from the latest getInstance call.
            videoAd.playAd(context);
        }
    }

    @Override
    public String getType() {
        return AdPlatform.DAP.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready only when an ad object exists, the SDK says it is playable, and a context is
        // available to play it with.
        if (videoAd != null && videoAd.isAdPlayable() && context != null) {
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // Clearing the listener before dropping the ad stops later events from this ad reaching
        // the callbacks.
        if (videoAd != null) {
            videoAd.setListener(null);
            videoAd = null;
        }
    }

    @Override
    public void recycleForPreload() {}

    @Override
    public void restoreForPreload() {}
}
