/*
 * Wraps IndependentVideoManager as one shared adapter tied to the most recent Activity, tracking
 * readiness itself with the available flag. The first load registers the shared listener once and
 * sets the SDK's show-alert option. Each load then queues SDK init through
 * Helper.addToSingleThread with pendingLoad set. The SDK answers through videoVailable: a
 * finished-cache state answers a pending load with success and marks the ad available, and any
 * other state clears availability. Load errors and thrown exceptions clear pendingLoad and report
 * to the callback, and presenting clears available, so each show needs a new cached video.
 */
package com.up.ads.adapter.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

public class DomobRewardVideoAdapter extends BaseRewardVideoAdapter {
    private static DomobRewardVideoAdapter instance;
    private Activity activity;
    /**
     * True only after a finished-cache report that answers a pending load; cleared when a video is
     * presented or any other availability state arrives.
     */
    private boolean available;
    private LoadCallback callback;
    /**
     * Set while a load waits for the SDK, so at most one success is reported per load even if
     * finished-cache arrives more than once.
     */
    private boolean pendingLoad;
    /**
     * Ensures listener registration and the alert setting happen only on the first valid load.
     */
    private boolean listenerAdded;

    private DomobRewardVideoAdapter(Context context) {
        available = false;
        pendingLoad = false;
        listenerAdded = false;
        activity = (Activity) context;
    }

    /**
     * Returns null when context is not an Activity, since init and presentation need one; each
     * successful call rebinds the adapter to the given Activity.
     */
    public static DomobRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)) {
            AdLogger.error("DomobRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        if (instance == null) {
            synchronized (DomobRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new DomobRewardVideoAdapter(context);
                }
            }
        }
        instance.activity = (Activity) context;
        return instance;
    }
    IndependentVideoListener listener = new IndependentVideoListener() {
        @Override
        public void videoDidFinishLoad(boolean success) {
            // Not implemented.
        }

        @Override
        public void videoDidLoadError(String errorMsg) {
            // Clearing pendingLoad makes a later finished-cache report for this load count for
            // nothing.
            pendingLoad = false;
            if (callback != null) {
                callback.onError(affInfo.getAdKey(), "DomobRewardVideoAdapter failed with message: " + errorMsg);
            }
        }

        @Override
        public void videoWillPresent() {
            // A video can be presented once per cache, so readiness is dropped as soon as it
            // starts.
            available = false;
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void videoDidClosed() {
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void videoDidStartLoad() {
            // Not implemented.
        }
        @Override
        public void videoVailable(IndependentVideoAvailableState state) {
            // Only a finished cache that a load is waiting for reports success; a finished cache
            // with no pending load leaves available unchanged.
            if (state == IndependentVideoAvailableState.VideoStateFinishedCache) {
                if (pendingLoad) {
                    pendingLoad = false;
                    available = true;
                    DomobRewardVideoAdapter.super.onLoadSuccess();
                    if (callback != null) {
                        callback.onLoaded(affInfo.getAdKey());
                    }
                }
            } else {
                // Any state other than a finished cache means no video can be shown, so readiness
                // is cleared.
                available = false;
            }
        }

        @Override
        public void videoCompletePlay() {
            // Not implemented.
        }

        @Override
        public void videoPlayError(String errorMsg) {
            // Not implemented.
        }
    };

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.warn("DomobRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Only appId is required; if it is empty, load returns without calling loadCallback.
        if (TextUtils.isEmpty(affInfo.appId)) {
            AdLogger.warn("DomobRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        callback = loadCallback;
        if (!listenerAdded) {
            listenerAdded = true;
            // Removing before adding keeps exactly one registration of this listener in the SDK
            // instance.
            IndependentVideoManager.newInstance().removeIndependentVideoListener(listener);
            IndependentVideoManager.newInstance().addIndependentVideoListener(listener);
            IndependentVideoManager.newInstance().disableShowAlert(activity, false);
        }
        Helper.addToSingleThread(new Runnable() {
            public void run() {
                try {
                    // pendingLoad is raised before init so that the cache report caused by this
                    // init is accepted.
                    pendingLoad = true;
                    DomobRewardVideoAdapter.super.onLoadStart();
                    IndependentVideoManager.newInstance().init(activity, affInfo.appId, false);
                } catch (Throwable th) {
                    // A throwing init clears pendingLoad, so a later cache report is not taken as
                    // this load's success.
                    pendingLoad = false;
                    if (callback != null) {
                        callback.onError(affInfo.getAdKey(), "DomobRewardVideoAdapter failed with throwable: " + th.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            IndependentVideoManager.newInstance().presentIndependentVideo(activity);
        }
    }

    @Override
    public String getType() {
        return AdPlatform.DOMOB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready needs both the adapter's own available flag and AdSdkChecker's confirmation that
        // the SDK is present.
        if (available && AdSdkChecker.isDomobAvailable()) {
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {}

    @Override
    public void restoreForPreload() {}
}
