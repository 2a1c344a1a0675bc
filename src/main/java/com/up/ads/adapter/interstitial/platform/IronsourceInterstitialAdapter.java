/*
 * Adapts the ironSource demand-only interstitial API, where ads are addressed by instance id
 * through static IronSource calls rather than an ad object. load picks the instance id and reports
 * an already ready instance at once. Otherwise it sets consent and the listener, initializes the
 * SDK once per process with the Activity and app key, and requests the instance. Load results are
 * keyed as platformName + "_i_" + instance id, both from load and from the listener. destroy does
 * nothing, since no ad object is held here.
 */
package com.up.ads.adapter.interstitial.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;

public class IronsourceInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * The Activity from create, passed to SDK init and used to read the privacy consent.
     */
    private Activity activity;

    private String instanceId;
    /**
     * Static, so initialization happens once for all instances, with the activity of whichever
     * adapter loads first.
     */
    private static boolean sdkInitialized;

    private IronsourceInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    public static IronsourceInterstitialAdapter create(Context context) {
        IronsourceInterstitialAdapter adapter = null;
        if (!(context instanceof Activity)) {
            AdLogger.logException("IronsourceInterstitialAdapter newInstance: context is not activity", null);
        } else {
            adapter = new IronsourceInterstitialAdapter(context);
        }
        return adapter;
    }

    @Override
    public String getType() {
        return AdPlatform.IRONSOURCE.getPlatformName();
    }

    private LoadCallback loadCallback;

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            AdLogger.logError("IronsourceInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appKey)) {
            AdLogger.logError("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // An empty placement id falls back to instance "0"; placement "5" gives the key
        // platformName_i_5, and none gives platformName_i_0.
        if (TextUtils.isEmpty(affInfo.placementId)) {
            instanceId = "0";
        } else {
            instanceId = affInfo.placementId;
        }
        this.loadCallback = callback;
        // sdkInitialized is checked first, so isReady is not queried before this process has
        // initialized the SDK.
        if (sdkInitialized && isReady()) {
            if (callback != null) {
                // An instance that is already loaded is reported immediately, without a new
                // request.
                callback.onLoaded(affInfo.platformName + "_i_" + instanceId);
            }
        } else {
            IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            // The listener is registered through a static call on every load that is not answered
            // at once.
            IronSource.setISDemandOnlyInterstitialListener(adListener);
            // the SDK is initialized once, with the first activity
            if (!sdkInitialized) {
                IronSource.initISDemandOnly(
                        activity,
                        affInfo.appKey,
                        IronSource.AD_UNIT.INTERSTITIAL
                );
                sdkInitialized = true;
            }
            IronSource.loadISDemandOnlyInterstitial(instanceId);
        }
    }

    @Override
    public boolean isReady() {
        // Readiness is asked of the SDK by instance id on each call and also needs the SDK
        // availability check to pass.
        return IronSource.isISDemandOnlyInterstitialReady(instanceId)
                && AdSdkChecker.isIronsourceAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            IronSource.showISDemandOnlyInterstitial(instanceId);
        }
    }

    @Override
    public void destroy() {
    }

    ISDemandOnlyInterstitialListener adListener = new ISDemandOnlyInterstitialListener() {

        @Override
        public void onInterstitialAdReady(String instanceId) {
            // Uses the instance id from the event, not the field, so the key names the instance
            // that actually loaded.
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.platformName + "_i_" + instanceId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            if (loadCallback != null) {
                loadCallback.onError(
                        affInfo.platformName + "_i_" + instanceId,
                        "IronsourceInterstitialAdapter failed with message: " + ironSourceError.getErrorMessage()
                );
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        // Show results are not forwarded; opens are reported from onInterstitialAdOpened.
        @Override
        public void onInterstitialAdShowSucceeded(String instanceId) {

        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {

        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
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
