// Stand-in for the Youlan ad SDK (not the real SDK): start() loads on the main looper and succeeds when the ad space
// id is non-empty; showAdActivity() reports play started, finished, successful view (the reward), then closed.
package com.youlan.youlansdk.views.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youlan.youlansdk.listeners.RewardedVideoListener;

public class RewardedVideo {
    private String adSpaceId;
    private int minDuration;
    private volatile RewardedVideoListener listener;
    private volatile boolean ready;

    public RewardedVideo(Context context) {
    }

    public void setSize(int width, int height) {
    }

    // the stand-in's video lasts the minimum duration
    public void setMnd(int seconds) {
        minDuration = seconds;
    }

    public void setMxd(int seconds) {
    }

    public void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    /**
     * No network request is made, unlike a real ad load: any non-empty ad space id gets an ad.
     */
    public void start() {
        final String id = adSpaceId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(id);
                RewardedVideoListener l = listener;
                if (l == null) {
                    return;
                }
                if (ready) {
                    l.onAdReady();
                } else {
                    l.failed("No ad: empty ad space id");
                }
            }
        });
    }

    public void showAdActivity() {
        if (!ready) {
            return;
        }
        ready = false;
        final int duration = minDuration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = listener;
                if (l != null) {
                    l.onPlayStarted(duration, true);
                    l.finished();
                    l.wasSuccessfulView();
                    l.closed();
                }
            }
        });
    }
}
