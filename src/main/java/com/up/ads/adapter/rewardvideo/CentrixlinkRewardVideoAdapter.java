/*
 * Adapts the Centrixlink SDK to the base reward-video contract as one shared adapter bound to the
 * most recent Activity. load checks appId and appKey. It answers at once from cache when the SDK
 * was started and an ad is playable. Otherwise it registers the shared listener and starts the
 * SDK, and the result comes back later through centrixLinkAdPlayability. The listener reports to
 * the stored LoadCallback only while the loading flag is set, and it forwards show, close and
 * click events to adCallback.
 */
package com.up.ads.adapter.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.AdConfig;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;

import java.util.Map;

public class CentrixlinkRewardVideoAdapter extends BaseRewardVideoAdapter {
    /**
     * Single shared adapter, created on the first successful getInstance call and returned to
     * every later caller.
     */
    private static CentrixlinkRewardVideoAdapter instance;
    private Centrixlink sdk;
    private Activity activity;
    private AdConfig config;
    private LoadCallback callback;
    /**
     * Set just before the SDK is started and cleared by the first playability report, so only one
     * report per load reaches callback and later reports are ignored.
     */
    private boolean loading;
    /**
     * Holds the value startWithAppID returned on the last uncached load; the cache path in load is
     * taken only when this is true and isReady also agrees.
     */
    private boolean mInited;

    private CentrixlinkRewardVideoAdapter(Context context) {
        sdk = Centrixlink.sharedInstance();
        config = new AdConfig();
        loading = false;
        mInited = false;
        activity = (Activity) context;
    }

    /**
     * Returns null without creating anything when context is not an Activity, because the
     * constructor and show need an Activity; each successful call rebinds the adapter to the given
     * Activity.
     */
    public static CentrixlinkRewardVideoAdapter getInstance(Context context) {
        if (!(context instanceof Activity)) {
            AdLogger.error("CentrixlinkRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        if (instance == null) {
            synchronized (CentrixlinkRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new CentrixlinkRewardVideoAdapter(context);
                }
            }
        }
        instance.activity = (Activity) context;
        return instance;
    }
    CentrixlinkVideoADListener listener = new CentrixlinkVideoADListener() {
        @Override
        public void centrixLinkAdPlayability(boolean playable) {
            if (loading) {
                loading = false;
                // A playable report marks base load success before notifying the caller, while a
                // non-playable one only reports an error.
                if (playable) {
                    CentrixlinkRewardVideoAdapter.super.onLoadSuccess();
                    if (callback != null) {
                        callback.onLoaded(affInfo.getAdKey());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(affInfo.getAdKey(), "CentrixlinkRewardVideoAdapter failed ");
                    }
                }
            }
        }

        @Override
        public void centrixLinkVideoADWillShow(Map map) {
        }

        @Override
        public void centrixLinkVideoADDidShow(Map map) {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void centrixLinkVideoADShowFail(Map map) {
            // A failed show is passed on as a close, so the caller still sees the ad session end.
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void centrixLinkVideoADClose(Map map) {
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void centrixLinkVideoADAction(Map map) {
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }

    };

    @Override
    public void load(LoadCallback loadCallback) {
        if (affInfo == null) {
            AdLogger.warn("CentrixlinkRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Both ids are required; with either empty, load returns without calling loadCallback, so
        // the caller gets no result for this load.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.appKey)) {
            AdLogger.warn("CentrixlinkRewardVideoAdapter 配置有错，请检查配置参数");
            return;
        }
        callback = loadCallback;
        // Cache hit: the SDK is already started and holds a playable ad, so the caller is told the
        // ad is loaded without starting the SDK again.
        if (mInited && isReady()) {
            super.onLoadFromCache();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
            return;
        }
        // Clearing before adding leaves exactly one copy of this listener registered across
        // repeated loads, so a playability change is not reported twice.
        sdk.clearEventListeners();
        sdk.addEventListeners(listener);
        // The flag is raised before the SDK starts so that a playability report caused by this
        // start is accepted.
        loading = true;
        super.onLoadStart();
        mInited = sdk.startWithAppID(activity, affInfo.appId, affInfo.appKey);
        AdLogger.debug("mInited is " + mInited);
    }

    @Override
    public void show() {
        if (isReady()) {
            config.setCentrixlinkOrientations("default");
            config.setCentrixlinkIECAutoClose(false);
            sdk.playAD(activity, config);
        }
    }

    @Override
    public String getType() {
        return AdPlatform.CENTRIXLINK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready only when the SDK instance exists, reports a playable ad, and AdSdkChecker
        // confirms Centrixlink is available.
        if (sdk != null && sdk.isAdPlayable() && AdSdkChecker.isCentrixlinkAvailable()) {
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
