// Stand-in for the YouAppi SDK (not the real SDK): loads on the main looper and succeeds when the placement id is
// non-empty; show() reports ad started, rewarded, then card closed.
package com.youappi.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youappi.sdk.YAErrorCode;

public class YARewardedVideoAd {
    private final String placementId;
    private volatile RewardedVideoAdListener listener;
    private volatile boolean available;

    public YARewardedVideoAd(String placementId) {
        this.placementId = placementId;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network request is made, unlike the real SDK: any non-empty placement id becomes
     * available.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                available = !TextUtils.isEmpty(placementId);
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (available) {
                    l.onLoadSuccess(placementId);
                } else {
                    l.onLoadFailure(placementId, YAErrorCode.NO_FILL, null);
                }
            }
        });
    }

    public boolean isAvailable() {
        return available;
    }

    public void show() {
        if (!available) {
            return;
        }
        available = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onAdStarted(placementId);
                    l.onRewarded(placementId);
                    l.onCardClose(placementId);
                }
            }
        });
    }

    public interface RewardedVideoAdListener {

        void onLoadFailure(String placementId, YAErrorCode errorCode, Exception e);

        void onLoadSuccess(String placementId);

        void onShowFailure(String placementId, YAErrorCode errorCode, Exception e);

        void onCardClose(String placementId);

        void onCardShow(String placementId);

        void onVideoStart(String placementId);

        void onVideoEnd(String placementId);

        void onVideoSkipped(String placementId, int position);

        void onAdClick(String placementId);

        void onRewarded(String placementId);

        void onAdStarted(String placementId);

        void onAdEnded(String placementId);
    }
}
