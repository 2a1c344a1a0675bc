/*
 * Banner adapter backed by the Facebook Audience Network AdView. load sets the loading flag, then
 * on the main thread builds an AdView sized for a rectangle or a standard banner. It wires the
 * view's listener to the loaded and loading flags and the load callback, then starts the request.
 * release detaches the listener, destroys the view and resets both flags, after which getView
 * returns null until the next load.
 */
package com.up.ads.adapter.banner.platform;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.banner.base.BannerAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

public class FacebookBannerAdapter extends BannerAdapter {

    private Context context;
    private AdView adView;

    /**
     * Private constructor; instances come only from create.
     */
    private FacebookBannerAdapter(Context context) {
        this.context = context;
    }

    public static FacebookBannerAdapter create(Context context) {
        return new FacebookBannerAdapter(context);
    }

    @Override
    public String getPlatform() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public void load(final BannerLoadCallback callback) {
        // Set before posting, so isLoading already reports true while the main-thread work is
        // still queued.
        loading = true;
        // affInfo must be set before load, because slotId is read here on the calling thread.
        AdLogger.logInfo("FacebookBannerAdapter load " + affInfo.slotId);
        // AdView 是视图，在主线程创建和加载
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // RECTANGLE picks the 250-high size; every other ad type, including an unset
                    // one, gets the 50-high banner.
                    adView = new AdView(context, affInfo.slotId,
                            adType == AdType.RECTANGLE ? AdSize.RECTANGLE_HEIGHT_250 : AdSize.BANNER_HEIGHT_50);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            loading = false;
                            callback.onError("FacebookBannerAdapter failed with message: " + adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            loading = false;
                            loaded = true;
                            callback.onLoaded();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            if (listener != null) {
                                listener.onClicked();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    adView.loadAd();
                } catch (Throwable e) {
                    loading = false;
                    callback.onError("FacebookBannerAdapter failed with throwable: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public View getView() {
        // Null until load's main-thread task has run, and again after release.
        return adView;
    }

    @Override
    public void release() {
        if (adView != null) {
            // Clearing the listener first stops any late callback from setting the flags again
            // after release has reset them.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        loaded = false;
        loading = false;
    }
}
