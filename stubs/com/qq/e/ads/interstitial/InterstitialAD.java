// Stand-in for the Tencent GDT ad SDK (not the real SDK): loads on the main looper and succeeds when the position id
// is non-empty; showAsPopupWindow() reports opened, then closed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    private final String posId;
    private volatile AbstractInterstitialADListener listener;
    private volatile boolean loaded;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(posId);
                AbstractInterstitialADListener l = listener;
                if (l == null) {
                    return;
                }
                if (loaded) {
                    l.onADReceive();
                } else {
                    l.onNoAD(new AdError("No ad: empty position id"));
                }
            }
        });
    }

    /**
     * No popup window is drawn here. Opened and closed come back to back, while the real ad stays
     * up until the user closes it.
     */
    public void showAsPopupWindow() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AbstractInterstitialADListener l = listener;
                if (l != null) {
                    l.onADOpened();
                    l.onADClosed();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
