/*
 * Wraps InnerInterstitialAd, built from the config's extra data and slot id. Unlike the other
 * adapters, load runs on the calling thread and creates a new ad each time. It passes an anonymous
 * listener that captures the given callback directly, so no callback field is kept. show hands the
 * current request id to the ad.
 */
package com.up.ads.adapter.interstitial.platform;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.interstitial.inner.InnerAdListener;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialAd;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;

public class InnerInterstitialAdapter extends BaseInterstitialAdapter {

    private InnerInterstitialAd innerAd;

    private InnerInterstitialAdapter(Context context) {}

    public static InnerInterstitialAdapter create(Context context) {
        return new InnerInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.INNER.getPlatformName();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.logError("InnerInterstitialAdapter mAffInfo == null");
            return;
        }
        // Both the ad info from extraData and the unit id from slotId are required; if either is
        // empty the method only logs.
        if (TextUtils.isEmpty(affInfo.extraData) || TextUtils.isEmpty(affInfo.slotId)) {
            AdLogger.logError("InnerInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // Each load builds a fresh ad object, so readiness always refers to the latest load.
        innerAd = new InnerInterstitialAd(UPAdsSdk.getContext());
        innerAd.setAdInfo(affInfo.extraData);
        innerAd.setUnitId(affInfo.slotId);
        innerAd.setListener(new InnerAdListener() {
            @Override
            public void onLoaded() {
                if (loadCallback != null) {
                    loadCallback.onLoaded(affInfo.getAdKey());
                }
            }

            @Override
            public void onFailed(int code) {
                if (loadCallback != null) {
                    loadCallback.onError(
                            affInfo.getAdKey(),
                            "InnerInterstitialAdapter failed with code: " + code
                    );
                }
            }

            @Override
            public void onOpened() {
                if (adCallback != null) {
                    adCallback.onAdOpened();
                }
            }

            @Override
            public void onClosed() {
                if (adCallback != null) {
                    adCallback.onAdClosed();
                }
            }

            @Override
            public void onClicked() {
                if (adCallback != null) {
                    adCallback.onAdClicked();
                }
            }
        });
        innerAd.load();
    }

    @Override
    public boolean isReady() {
        // Readiness comes entirely from the inner ad; the adapter keeps no flag of its own.
        return innerAd != null && innerAd.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The adapter's current request id is passed along at show time.
            innerAd.show(getRequestId());
        }
    }

    @Override
    public void destroy() {
        // The inner ad is destroyed before its listener is detached, then the reference is dropped
        // so isReady turns false.
        if (innerAd != null) {
            innerAd.destroy();
            innerAd.setListener(null);
            innerAd = null;
        }
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }
}
