// Stand-in for the DU Ad Platform (DAP) video SDK (not the real SDK): loads on the main looper and succeeds when the
// placement id is set (> 0); playAd() reports start, then an end with a successful (rewarded) view.
package com.duapps.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;

public class DuVideoAd {
    private final int pid;
    private volatile DuVideoAdListener listener;
    private volatile boolean playable;

    DuVideoAd(int pid) {
        this.pid = pid;
    }

    public void setListener(DuVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = pid > 0;
                DuVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (playable) {
                    l.onAdPlayable();
                } else {
                    l.onAdError(new AdError("No fill: placement id not set"));
                }
            }
        });
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(Context context) {
        if (!playable) {
            return;
        }
        playable = false;
        // Unlike the real SDK, no video plays here, so each play reports a rewarded view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DuVideoAdListener l = listener;
                if (l != null) {
                    l.onAdStart();
                    l.onAdEnd(new AdResult(false, true));
                }
            }
        });
    }
}
