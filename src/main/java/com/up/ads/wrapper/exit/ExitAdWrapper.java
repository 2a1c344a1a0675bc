/*
 * Wraps one exit-ad placement. The constructor looks up the online config under AdType.EXIT + "_"
 * + placement, builds a request strategy from it and preloads. isReady() reads the config again
 * and rebuilds the strategy on each call, so a config that arrives after construction still takes
 * effect. show() relies on isReady() having just set mExitAdapter. The Activity is held weakly, so
 * once it is garbage-collected, isReady() reports false.
 */
package com.up.ads.wrapper.exit;

import android.app.Activity;
import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.ExitListener;
import com.up.ads.adapter.exit.base.ExitAdapter;
import com.up.ads.manager.config.AdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.AdLogger;

import java.lang.ref.WeakReference;

/**
 * 退出广告：构造时加载展示位配置的退出联盟，show 时弹出退出弹窗
 */
public class ExitAdWrapper {

    private WeakReference<Context> mContext;
    private String mPlacement;
    private AdAdapter mExitAdapter;
    private RequestStrategy<AdAdapter> mRequest;
    private AdConfig mConfig;

    /**
     * When no config exists yet, nothing is preloaded here and mRequest stays null until isReady()
     * builds it.
     */
    public ExitAdWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<Context>(activity);
        mPlacement = placement;
        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            mRequest.preload(activity);
        }
    }

    private boolean initConfig() {
        mConfig = OnlineConfig.getInstance().getConfig(AdType.EXIT + "_" + mPlacement);
        if (mConfig == null) {
            AdLogger.warn("退出广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        }
        return true;
    }

    /**
     * Checks if an exit ad was loaded and can be shown.
     */
    public boolean isReady() {
        if (!initConfig() || mContext.get() == null) {
            return false;
        }
        mRequest = RequestStrategyFactory.create(mConfig);
        mExitAdapter = mRequest.peek(mContext.get(), null, true);
        // All three checks must pass: an adapter was found, it has finished preloading, and it
        // reports itself ready.
        boolean isReady = mExitAdapter != null && mExitAdapter.isPreloaded() && mExitAdapter.isReady();
        AdLogger.debug("退出广告" + mPlacement + " isReady return " + isReady);
        return isReady;
    }

    public void show(ExitListener listener) {
        if (!isReady()) {
            AdLogger.notice("退出广告" + mPlacement + "没有达到显示条件");
            return;
        }
        AdLogger.info("ExitAdWrapper 退出广告" + mPlacement + "展示, 联盟：" + mExitAdapter.getAdInfo().platformName);
        ((ExitAdapter) mExitAdapter).setListener(listener);
        mExitAdapter.show();
        mRequest.doAfterAdapterShowed(mExitAdapter, mExitAdapter.getRequestId());
    }
}
