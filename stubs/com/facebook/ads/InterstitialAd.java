// Stand-in for the Facebook Audience Network SDK (not the real SDK): loads on the main looper and succeeds when the
// placement id (or bid payload) is non-empty; show() reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String placementId;
    private volatile InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(placementId);
    }

    /**
     * The bid payload is treated as if it were a placement id, so any non-empty payload loads,
     * whereas the real SDK fetches the ad that the payload names.
     */
    public void loadAdFromBid(String payload) {
        load(payload);
    }

    private void load(final String id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(id);
                InterstitialAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (loaded) {
                    l.onAdLoaded(InterstitialAd.this);
                } else {
                    l.onError(InterstitialAd.this, new AdError("No fill: empty placement id"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) {
                    l.onInterstitialDisplayed(InterstitialAd.this);
                    l.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
