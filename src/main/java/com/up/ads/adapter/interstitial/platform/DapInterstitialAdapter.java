/*
 * Adapts the com.duapps interstitial SDK to the adapter interface. load checks the config, then on
 * the helper's single thread initializes the SDK once per process, passing the consent flag and
 * app key. It then builds and loads an InterstitialAd for the numeric placement id. The shared
 * listener turns SDK events into load results on the stored LoadCallback and display events on the
 * inherited adCallback. adLoaded is set by the listener and cleared on each new load and after
 * show, and together with the ad object it decides isReady.
 */
package com.up.ads.adapter.interstitial.platform;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.base.DuAdNetwork;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

public class DapInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * True only between onAdReceive and the next load, failed load or show; the SDK ad's own
     * loaded state is not consulted.
     */
    private boolean adLoaded;
    private InterstitialAd interstitialAd;

    /**
     * Static, so SDK initialization happens once for all instances in the process; it is set only
     * after init returns without throwing, so a failed init is tried again on the next load.
     */
    private static boolean sdkInitialized = false;

    /**
     * The context is ignored; the SDK is always given UPAdsSdk.getContext().
     */
    private DapInterstitialAdapter(Context context) {}

    public static DapInterstitialAdapter create(Context context) {
        return new DapInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.DAP.getPlatformName();
    }

    private LoadCallback loadCallback;

    @Override
    public void load(LoadCallback callback) {
        // Missing or incomplete config only logs, so the callback receives neither a load nor an
        // error result.
        if (affInfo == null) {
            AdLogger.logError("DapInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appKey)
                || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.logError("DapInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = callback;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                // Any throwable from init or loadAd is reported as a load error instead of
                // escaping the worker thread.
                try {
                    if (!sdkInitialized) {
                        Context context = UPAdsSdk.getContext();
                        DuAdNetwork.setConsentStatus(context, AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));
                        DuAdNetwork.init(context, affInfo.appKey);
                        sdkInitialized = true;
                    }
                    loadAd();
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(
                                affInfo.getAdKey(),
                                "DapInterstitialAdapter failed with throwable: " + e.getMessage()
                        );
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && adLoaded;
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
            // After one show the ad counts as used, so isReady stays false until another load
            // succeeds.
            adLoaded = false;
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is detached first so no callbacks from the destroyed ad reach this
            // adapter.
            interstitialAd.setInterstitialListener(null);
            interstitialAd.destory();
            interstitialAd = null;
        }
    }

    private void loadAd() {
        // A non-numeric placement id, such as "abc", makes parseInt throw; that is reported as a
        // load error and no ad is created.
        int placementId = 0;
        try {
            placementId = Integer.parseInt(affInfo.placementId);
        } catch (Throwable e) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getAdKey(), "DapInterstitialAdapter invalid placementId: " + affInfo.placementId);
            }
            return;
        }
        interstitialAd = new InterstitialAd(
                UPAdsSdk.getContext(),
                placementId,
                InterstitialAd.Type.SCREEN
        );
        interstitialAd.setInterstitialListener(adListener);
        // Cleared before load so a result from an earlier ad cannot make isReady true while this
        // request is pending.
        adLoaded = false;
        interstitialAd.load();
    }

    AbsInterstitialListener adListener = new AbsInterstitialListener() {

        @Override
        public void onAdReceive() {
            adLoaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onAdFail(int code) {
            adLoaded = false;
            if (loadCallback != null) {
                loadCallback.onError(
                        affInfo.getAdKey(),
                        "DapInterstitialAdapter failed with code: " + code
                );
            }
        }

        @Override
        public void onAdPresent() {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void onAdDismissed() {
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void onAdClicked() {
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }
    };

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }
}
