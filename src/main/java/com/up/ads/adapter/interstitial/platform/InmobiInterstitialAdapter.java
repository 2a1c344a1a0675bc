/*
 * Adapts the InMobi interstitial SDK. load validates the app and placement ids and, on the
 * helper's single thread, parses the placement id as a long. It then initializes the SDK with the
 * app id and builds and loads a new InMobiInterstitial with the shared listener. Readiness is
 * taken from the SDK ad itself, so no flag is kept here. The listener forwards load results to the
 * stored LoadCallback, and display, dismiss and leaving-the-application events to adCallback, the
 * last one as a click.
 */
package com.up.ads.adapter.interstitial.platform;

import android.content.Context;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

import java.util.Map;

public class InmobiInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Replaced by a new object on each load that parses its placement id; null before that and
     * after destroy.
     */
    private InMobiInterstitial interstitial;

    /**
     * The context is ignored; the SDK is always given UPAdsSdk.getContext().
     */
    private InmobiInterstitialAdapter(Context context) {}

    public static InmobiInterstitialAdapter create(Context context) {
        return new InmobiInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.INMOBI.getPlatformName();
    }

    private LoadCallback loadCallback;

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            AdLogger.logError("InmobiInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appId)
                || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.logError("InmobiInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = callback;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                // Throwables from SDK init or ad construction become load errors on the callback.
                try {
                    loadAd();
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(
                                affInfo.getAdKey(),
                                "InmobiInterstitialAdapter failed with throwable: " + e.getMessage()
                        );
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitial.show();
        }
    }

    @Override
    public void destroy() {
        // The listener is detached and the reference dropped, so isReady turns false and show does
        // nothing until the next load.
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial = null;
        }
    }

    private void loadAd() {
        // A long, so an id such as "1471550843414", above the int range, still parses; a
        // non-numeric id becomes a load error.
        long placementId = 0;
        try {
            placementId = Long.parseLong(affInfo.placementId);
        } catch (Throwable e) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getAdKey(), "InmobiInterstitialAdapter invalid placementId: " + affInfo.placementId);
            }
            return;
        }
        // init runs on every load, before the ad is built, with the app id from the current
        // config.
        InMobiSdk.init(UPAdsSdk.getContext(), affInfo.appId);
        interstitial = new InMobiInterstitial(
                UPAdsSdk.getContext(),
                placementId,
                adListener
        );
        interstitial.load();
    }

    InMobiInterstitial.InterstitialAdListener2 adListener = new InMobiInterstitial.InterstitialAdListener2() {

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (loadCallback != null) {
                loadCallback.onError(
                        affInfo.getAdKey(),
                        "InmobiInterstitialAdapter failed with message: " + inMobiAdRequestStatus.getMessage()
                );
            }
        }

        // Load success is reported from onAdLoadSucceeded, not here.
        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        // Display failures are not reported to adCallback.
        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

        }

        // Leaving the application is reported as a click; onAdInteraction below forwards nothing.
        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }
    };

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }
}
