/*
 * Adapts the my.target InterstitialAd to the reward-video base adapter. load parses the numeric
 * slot id, applies the privacy consent and creates a fresh ad. The ad's listener updates the
 * loaded flag, reports load results to the LoadCallback and sends display events to the base
 * class's adCallback. isReady needs a live ad plus the loaded flag, showing clears that flag, and
 * destroy releases the ad.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;

public class VkRewardVideoAdapter extends BaseRewardVideoAdapter {
    private Context context;
    private boolean loaded = false;
    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;

    private VkRewardVideoAdapter(Context context) {
        this.context = context;
    }

    public static VkRewardVideoAdapter newInstance(Context context) {
        return new VkRewardVideoAdapter(context);
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.logError("VkRewardVideoAdapter mAffInfo == null");
            return;
        }
        // A blank slot id ends the load after logging, without any LoadCallback call.
        if (TextUtils.isEmpty(affInfo.slotId)) {
            AdLogger.logError("VkRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = loadCallback;

        int slotId = 0;
        try {
            // The slot id must be a decimal int: "12345" becomes 12345, while "12a" reports
            // onError and returns before any ad object is created.
            slotId = Integer.parseInt(affInfo.slotId);
        } catch (Throwable e) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getAdKey(), "VkRewardVideoAdapter invalid slotId: " + affInfo.slotId);
            }
            return;
        }
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
        // Each load builds a new ad object, and its listener is set before load() so that onLoad
        // and onNoAd reach this adapter.
        interstitialAd = new InterstitialAd(slotId, context);
        interstitialAd.setListener(adListener);
        // Reset so that isReady stays false until onLoad reports this request.
        loaded = false;
        onLoadStart();
        interstitialAd.load();
    }

    @Override
    public String getType() {
        return AdPlatform.VK.getPlatformName();
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && loaded && AdSdkChecker.isVkAvailable();
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is cleared before destroy so the released ad sends no more callbacks
            // here; nulling the field makes isReady false.
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    InterstitialAd.InterstitialAdListener adListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(InterstitialAd ad) {
            VkRewardVideoAdapter.super.onLoadSuccess();

            // Set before onLoaded is called, so a caller checking isReady inside that callback
            // sees true.
            loaded = true;
            if (loadCallback != null) loadCallback.onLoaded(affInfo.getAdKey());
        }

        @Override
        public void onNoAd(String reason, InterstitialAd ad) {
            loaded = false;
            if (loadCallback != null)
                loadCallback.onError(affInfo.getAdKey(), "VkRewardVideoAdapter failed with message: " + reason);
        }

        @Override
        public void onClick(InterstitialAd ad) {
            if (adCallback != null) adCallback.onAdClicked();
        }

        @Override
        public void onDisplay(InterstitialAd ad) {
            // Displaying uses up the loaded ad, so isReady turns false and a new load is needed
            // before the next show.
            loaded = false;
            if (adCallback != null) adCallback.onAdOpened();
        }

        @Override
        public void onDismiss(InterstitialAd ad) {
            loaded = false;
            if (adCallback != null) adCallback.onAdClosed();
        }

        @Override
        public void onVideoCompleted(InterstitialAd ad) {
            // do nothing
        }
    };
}
