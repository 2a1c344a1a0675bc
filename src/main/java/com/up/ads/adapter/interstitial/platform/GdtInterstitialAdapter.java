/*
 * Adapts the com.qq.e interstitial SDK, which is built with an Activity, so create returns null
 * for any other context. load checks app and placement ids, then on the single thread builds the
 * InterstitialAD once and reuses it for later loads. adReady is set on receive and cleared at each
 * load start and after show. It gates isReady together with the activity still running and the SDK
 * availability check. show displays the ad as a popup window.
 */
package com.up.ads.adapter.interstitial.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

public class GdtInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * The Activity given to create, kept for the adapter's life and used both to build the ad and
     * to check isFinishing.
     */
    private Activity activity;
    private InterstitialAD interstitialAD;

    private boolean adReady = false;

    /**
     * create checks instanceof before calling, so this cast does not fail when reached through
     * create.
     */
    private GdtInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    public static GdtInterstitialAdapter create(Context context) {
        GdtInterstitialAdapter adapter = null;
        // For a non-Activity context the problem is logged and null is returned, so callers must
        // handle a null adapter.
        if (!(context instanceof Activity)) {
            AdLogger.logException("GdtInterstitialAdapter newInstance: context is not activity", null);
        } else {
            adapter = new GdtInterstitialAdapter(context);
        }
        return adapter;
    }

    @Override
    public String getType() {
        return AdPlatform.GDT.getPlatformName();
    }

    private LoadCallback loadCallback;

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            AdLogger.logError("GdtInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appId)
                || TextUtils.isEmpty(affInfo.placementId)) {
            AdLogger.logError("GdtInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        this.loadCallback = callback;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                // The ad and its listener are built on the first load and reused afterwards;
                // destroy clears the ad so the next load builds a new one.
                if (interstitialAD == null) {
                    interstitialAD = new InterstitialAD(activity, affInfo.appId, affInfo.placementId);
                    interstitialAD.setADListener(adListener);
                }
                // Cleared before each load so an earlier receive cannot make isReady true while
                // this request is pending.
                adReady = false;
                interstitialAD.loadAD();
            }
        });
    }

    @Override
    public boolean isReady() {
        // isFinishing is checked so a ready ad is not shown over an activity that is closing.
        return (interstitialAD != null)
                && adReady
                && (activity != null)
                && !activity.isFinishing()
                && AdSdkChecker.isGdtAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAD.showAsPopupWindow();
            // After one show the ad counts as used until the next onADReceive.
            adReady = false;
        }
    }

    @Override
    public void destroy() {
        if (interstitialAD != null) {
            interstitialAD.setADListener(null);
            interstitialAD.destroy();
            interstitialAD = null;
        }
    }

    AbstractInterstitialADListener adListener = new AbstractInterstitialADListener() {
        @Override
        public void onADReceive() {
            adReady = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // adReady stays false here because load already cleared it before requesting.
            if (loadCallback != null) {
                loadCallback.onError(
                        affInfo.getAdKey(),
                        "GdtInterstitialAdapter failed with code: " + adError.getErrorMsg()
                );
            }
        }

        @Override
        public void onADClicked() {
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onADOpened() {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void onADClosed() {
            if (adCallback != null) {
                adCallback.onAdClosed();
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
