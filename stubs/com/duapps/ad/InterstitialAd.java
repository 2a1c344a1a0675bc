// Stand-in for the DU Ad Platform (DAP) SDK (not the real SDK): loads on the main looper and succeeds when the
// placement id is set (> 0); show() reports present, then dismissed.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int NO_FILL = 1001;

    private final int pid;
    private volatile AbsInterstitialListener listener;
    private volatile boolean loaded;

    public enum Type {
        SCREEN
    }

    public InterstitialAd(Context context, int pid, Type type) {
        this.pid = pid;
    }

    public void setInterstitialListener(AbsInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = pid > 0;
                AbsInterstitialListener l = listener;
                if (l == null) {
                    return;
                }
                if (loaded) {
                    l.onAdReceive();
                } else {
                    l.onAdFail(NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing is drawn here, and the dismissal follows the present at once, whereas the real
     * interstitial stays on screen until the user closes it.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AbsInterstitialListener l = listener;
                if (l != null) {
                    l.onAdPresent();
                    l.onAdDismissed();
                }
            }
        });
    }

    public void destory() {
        listener = null;
        loaded = false;
    }
}
