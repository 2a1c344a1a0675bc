// Stand-in for the InMobi SDK (not the real SDK): loads on the main looper and succeeds when the placement id is set
// (> 0); show() reports displayed, then dismissed.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private volatile InterstitialAdListener2 listener;
    private volatile boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = placementId > 0;
                InterstitialAdListener2 l = listener;
                if (l == null) {
                    return;
                }
                if (ready) {
                    l.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    l.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus("No fill: placement id not set"));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No ad is drawn here. Display and dismissal arrive together in one posted task, while the
     * real SDK opens a full-screen ad and reports dismissal only when the user closes it.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener2 l = listener;
                if (l != null) {
                    l.onAdDisplayed(InMobiInterstitial.this);
                    l.onAdDismissed(InMobiInterstitial.this);
                }
            }
        });
    }

    public interface InterstitialAdListener2 {

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
    }
}
