/*
 * Adapts the Unity Ads SDK to the reward-video base adapter. load checks the app and placement ids
 * and registers one SDK listener. It then either reports an already-ready placement at once, or
 * initializes the SDK once per process and waits for the ready callback. The listener ignores
 * other placements' ready and playback events, sending readiness to the LoadCallback and playback
 * to the BaseAdListener set through setAdListener. SDK errors go to the LoadCallback whatever
 * their placement. show plays only when isReady holds, and destroy clears the ad listener and
 * unregisters from the SDK.
 */
package com.up.ads.adapter.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;

public class UnityRewardVideoAdapter extends BaseRewardVideoAdapter {
    /**
     * Static, so shared by every instance in the process; once true, later loads skip the consent
     * metadata and initialize and only wait for a ready callback.
     */
    private static boolean initialized = false;

    private Activity activity;
    private LoadCallback loadCallback;

    private BaseAdListener adListener;

    /**
     * The cast relies on newInstance having checked the context type first.
     */
    private UnityRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    public static UnityRewardVideoAdapter newInstance(Context context) {
        // A non-Activity context, such as an application context, gives null rather than an
        // exception, so callers must check the result.
        if (!(context instanceof Activity)) {
            AdLogger.logException("UnityRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new UnityRewardVideoAdapter(context);
    }

    @Override
    public void setAdListener(BaseAdListener baseAdListener) {
        this.adListener = baseAdListener;
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.logError("UnityRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Missing ids end the load after logging, without any LoadCallback call.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.logError("UnityRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }

        this.loadCallback = loadCallback;
        // The listener is registered before initialize, so the ready callback that follows
        // initialization reaches this adapter.
        UnityAds.addListener(unityListener);

        // Fast path: the placement is already ready, so the load completes synchronously from
        // cache and no request is made.
        if (initialized && isReady()) {
            onLoadFromCache();
            if (this.loadCallback != null) this.loadCallback.onLoaded(affInfo.getAdKey());
            return;
        }

        // Consent is committed as metadata before initialize, so the SDK starts with the current
        // privacy choice.
        if (!initialized) {
            onLoadStart();
            //gdpr
            MetaData gdprMetaData = new MetaData(activity);
            gdprMetaData.set("gdpr.consent", AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            gdprMetaData.commit();

            initialized = true;
            UnityAds.initialize(activity, affInfo.appId, unityListener);
        } else {
            onLoadStart();
        }
    }

    @Override
    public String getType() {
        return AdPlatform.UNITY.getPlatformName();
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
            UnityAds.show(activity, affInfo.placementId);
        }
    }

    @Override
    public boolean isReady() {
        // Both the SDK's readiness for this placement and the platform availability check must
        // hold.
        return UnityAds.isReady(affInfo.placementId)
                && AdSdkChecker.isUnityAvailable();
    }

    @Override
    public void destroy() {
        adListener = null;
        UnityAds.removeListener(unityListener);
    }

    IUnityAdsExtendedListener unityListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // The SDK reports every placement to this listener; only this adapter's placement
            // completes the load.
            if (!placementId.equals(affInfo.placementId)) {
                return;
            }
            UnityRewardVideoAdapter.super.onLoadSuccess();

            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (placementId.equals(affInfo.placementId) && adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            if (placementId.equals(affInfo.placementId) && adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            if (placementId.equals(affInfo.placementId) && adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // Errors carry no placement, so any SDK error is reported to the load callback, with
            // the error enum's text in the message.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getAdKey(), "UnityRewardVideoAdapter failed with code: " + unityAdsError.toString());
            }
        }
    };
}
