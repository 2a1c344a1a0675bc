/*
 * Serves one reward-video placement. Its config is looked up under AdType.REWARDVIDEO, an
 * underscore and the placement name, and the config then gets a strategy from
 * RequestStrategyFactory. isReady and show both go through peek, which repeats the config lookup,
 * asks the strategy for an adapter and requires that adapter to be both preloaded and ready. show
 * then prepares the adapter, attaches a forwarding listener, shows it and reports the show back to
 * the strategy. When the ad closes, the forwarder also starts a new load.
 */
package com.up.ads.wrapper.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.BaseAdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.AdLogger;
import com.up.ads.unity.PolyProxy;

import java.lang.ref.WeakReference;

public class RewardVideoAdWrapper {

    /**
     * Held weakly, so the wrapper does not keep the activity alive. Once the activity is
     * collected, peek returns false and a close no longer starts a reload.
     */
    private WeakReference<Context> mContext;

    private String mPlacement;
    /**
     * The adapter from the latest peek; show uses it right after peek(false) has confirmed that it
     * is ready.
     */
    private AdAdapter mRewardVideoAdapter;
    private RequestStrategy<AdAdapter> mRequest;
    private BaseAdConfig mConfig;
    /**
     * The caller's listener, which may be null. The forwarder reads it at each event, so replacing
     * it applies to an ad that is already showing.
     */
    private BaseAdListener mAdListener;
    /**
     * Built lazily by getBaseAdListener and reused for every show.
     */
    private BaseAdListener mBaseAdListener;

    public RewardVideoAdWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<Context>(activity);
        mPlacement = placement;
        // When no config exists yet, mRequest stays null and nothing is preloaded. A later peek
        // repeats the lookup and can still succeed.
        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            // Either flag is enough to start a preload, unless PolyProxy reports the isUnityGame
            // case.
            if (OnlineConfig.getInstance().autoPreload || OnlineConfig.getInstance().forcePreload) {
                if (!PolyProxy.isUnityGame() && mRequest != null) {
                    //unity平台不执行
                    mRequest.preload(activity);
                }
            }
        }
    }

    private BaseAdListener getBaseAdListener() {
        if (null == mBaseAdListener) {
            mBaseAdListener = new BaseAdListener() {
                @Override
                public void onAdOpened() {
                    AdLogger.info("UPRewardVideoWrapper onAdOpened: " + mPlacement);
                    if (mAdListener != null) {
                        mAdListener.onAdOpened();
                    }
                }

                @Override
                public void onAdClosed() {
                    AdLogger.info("UPRewardVideoWrapper onAdClosed: " + mPlacement);
                    if (mAdListener != null) {
                        mAdListener.onAdClosed();
                    }
                    //关闭后重新加载
                    if (mRequest != null && mContext != null && mContext.get() != null) {
                        mRequest.load(mContext.get());
                    }
                }

                @Override
                public void onAdClicked() {
                    AdLogger.info("UPRewardVideoWrapper onAdClicked: " + mPlacement);
                    if (mAdListener != null) {
                        mAdListener.onAdClicked();
                    }
                }

                @Override
                public void onAdRewarded() {
                    AdLogger.info("UPRewardVideoWrapper onAdRewarded: " + mPlacement);
                    if (mAdListener != null) {
                        mAdListener.onAdRewarded();
                    }
                }
            };
        }
        return mBaseAdListener;
    }

    private boolean initConfig() {
        // Called again on every peek, so a config that arrives after construction is picked up
        // then.
        mConfig = OnlineConfig.getInstance().getConfig(AdType.REWARDVIDEO + "_" + mPlacement);
        if (mConfig == null) {
            AdLogger.warn("激励视频广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        }
        return true;
    }

    /**
     * @param isShow true: 判断后触发补充加载
     */
    private boolean peek(boolean isShow) {
        // Returns not ready before touching the strategy when the config or the activity is
        // missing.
        if (!initConfig() || mContext == null || mContext.get() == null) {
            return false;
        }
        // Gives back the same per-name strategy each time, but pushes the freshly read config into
        // it.
        mRequest = RequestStrategyFactory.create(mConfig);
        // No platform name is given. isReady passes true and show passes false.
        mRewardVideoAdapter = mRequest.peek(mContext.get(), null, isShow);
        // An adapter that exists but is not preloaded, or is preloaded but not ready, still counts
        // as not ready.
        boolean isReady = mRewardVideoAdapter != null && mRewardVideoAdapter.isPreloaded() && mRewardVideoAdapter.isReady();
        AdLogger.debug("激励视频广告" + mPlacement + " isReady return " + isReady);
        return isReady;
    }

    /**
     * Checks if a reward video was loaded and can be shown.
     * @return <code>true</code> if an ad can be shown; <code>false</code> otherwise.
     */
    public boolean isReady() {
        // Any Throwable from the lookup or the strategy is logged and reported as not ready
        // instead of reaching the caller.
        try {
            return peek(true);
        } catch (Throwable ex) {
            AdLogger.error(ex.getMessage());
            return false;
        }
    }

    public void setAdListener(BaseAdListener listener) {
        mAdListener = listener;
    }

    public void show() {
        try {
            if (peek(false)) {
                // The request id is read before prepare and show, and that value is what
                // doAfterAdapterShowed receives.
                String requestId = mRewardVideoAdapter.getRequestId();
                AdLogger.info("UPRewardVideoWrapper " + "激励视频广告" + mPlacement + "展示, 联盟：" + mRewardVideoAdapter.getAdInfo().platformName);
                mRewardVideoAdapter.prepare();
                // Attached before show, so callbacks fired during show already reach the forwarder
                // and, through it, the caller's listener.
                mRewardVideoAdapter.setAdListener(getBaseAdListener());
                mRewardVideoAdapter.show();
                mRequest.doAfterAdapterShowed(mRewardVideoAdapter, requestId);
            } else {
                // The caller gets no callback in this case; only a log line is written.
                AdLogger.notice("激励视频广告" + mPlacement + "没有达到显示条件");
            }
        } catch (Throwable ex) {
            // Failures while showing are only logged, and the caller is not notified.
            AdLogger.error(ex.getMessage());
        }
    }
}
