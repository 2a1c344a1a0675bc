// Stand-in for the myTarget (VK) SDK (not the real SDK): loads on the main looper and succeeds when the slot id is set
// (> 0); show() reports display, video completed (the reward), then dismiss.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final int slotId;
    private volatile InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = slotId > 0;
                InterstitialAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (loaded) {
                    l.onLoad(InterstitialAd.this);
                } else {
                    l.onNoAd("No ad: slot id not set", InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l != null) {
                    l.onDisplay(InterstitialAd.this);
                    // Sent on every show here, whereas the real SDK sends onVideoCompleted only
                    // when a video creative plays to its end.
                    l.onVideoCompleted(InterstitialAd.this);
                    l.onDismiss(InterstitialAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }
}
