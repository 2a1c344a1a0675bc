/*
 * Runs one banner placement end to end. It reads the placement's config from OnlineConfig and
 * builds a pool of network adapters, at most the configured count, by walking the config's AdInfo
 * list in round-robin order. It loads them on a single background queue and shows a loaded
 * adapter's view inside one RelativeLayout that the host gets from getBannerView. With a count of
 * 1, only the first successful load is shown; with 2 or more, a fixed-rate timer shows a loaded
 * adapter, drops it from the pool and loads a replacement. Networks with 10 or more failures are
 * skipped for 30 minutes. Missing network, or a non-WiFi network under a WiFi-only config, parks
 * loading until onNetworkChanged resumes it. The pool and maps are touched from the worker, main
 * and timer threads.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerFactory;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.banner.base.BannerAdapter;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.BannerConfig;
import com.up.ads.manager.config.INetworkListener;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.reporter.AdReporter;
import com.up.ads.reporter.Reporter;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.Util;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 横幅广告位类，主要用于获取横幅广告位视图并设置相关监听器。
 * BannerAd 实现网络监听接口 INetworkListener 判断网络的变化，正常加载广告
**/
public abstract class BannerAd implements INetworkListener {
    /**
     * Single-thread scheduler for the rotation task; destroy shuts it down and nulls it, and
     * startTimer recreates it when null.
     */
    private ScheduledThreadPoolExecutor mScheduledThread = new ScheduledThreadPoolExecutor(1);
    /**
     * Container handed to the host; created lazily by initBannerAd or getBannerView, and
     * showAdView replaces its only child.
     */
    private RelativeLayout mParentView;
    /**
     * Held weakly, so get() returns null once the context is collected; the result is passed to
     * RelativeLayout and BannerFactory.
     */
    private WeakReference<Context> mContext;
    private BannerConfig mConfig;
    private String mPlacement;
    private BannerAdapter mCurrentBanner;
    private UPBannerAdListener mUpBannerAdListener;
    /**
     * Target pool size: the config count clamped to the AffInfo list size, e.g. count 3 with 2
     * entries gives 2; 2 or more selects timer rotation.
     */
    private int mInitNumber; // 初始化个数，不超过 AffInfo 的 size
    /**
     * Round-robin cursor into mAllAffInfos; it survives between fill passes, so each refill
     * continues after the last entry examined.
     */
    private int mNextLoadIndex; //下一个要加载的位置
    /**
     * Entries examined in the current fill pass; capping it at the list size makes the recursion
     * end even when every entry is skipped, and callers reset it to 0 before each pass.
     */
    private int mRecursionCount; //递归调用的次数
    private boolean isBannerHidden;
    /**
     * Set to false by the first successful load, which alone decides between starting the timer
     * and showing the adapter directly.
     */
    private boolean mFirstLoaded = true;
    /**
     * Guards against registering this object with OnlineConfig more than once; cleared when
     * onNetworkChanged unregisters it.
     */
    private boolean isAddNetworkListener; //是否添加全局网络监听
    /**
     * Set only when loading stopped for lack of any network, so that any reconnect resumes
     * loading, not only a WiFi one.
     */
    private boolean isWaitNetworkAvailable;

    /**
     * Copy of the config's AdInfo entries in config order; refilled on every initBannerAd run.
     */
    private ArrayList<AdInfo> mAllAffInfos = new ArrayList<>();
    /**
     * Synchronized because load callbacks and the timer thread add and remove adapters; loops that
     * call out copy it first.
     */
    private List<BannerAdapter> mBannerList = Collections.synchronizedList(new ArrayList<BannerAdapter>());
    //记录联盟请求失败次数，再 onLoaded 的时候重置
    private Map<String, Integer> mFailedMap = new ConcurrentHashMap<>();
    //记录需要重新加载的时间戳
    private Map<String, Long> mResumeLoadMap = new ConcurrentHashMap<>();

    //加载横幅广告的运行任务
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Catches everything so a failure in a delayed load run is logged and tracked rather
            // than thrown on the worker thread.
            try {
                loadBannerList();
            } catch (Throwable e) {
                AdLogger.error(e.getMessage());
                TrackingHelper.build().error("BannerAd mRunnable: " + e.getMessage());
            }
        }
    };


    /**
     * 配置文件加载完成后重新初始化横幅广告的监听类
     */
    public interface BannerConfigLoadListener {
        /**
         * 配置文件加载成功监听类
         */
        void onConfigLoaded();
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param name    广告位名称
     */
    protected BannerAd(Context context, final String name) {
        // A null context is the only input rejected here; every later failure is caught inside
        // initBannerAd.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Any non-Activity context is replaced by the SDK's application context before it is
        // stored.
        if (!(context instanceof Activity)) {
            //转 App 的 context
            context = UPAdsSdk.getContext();
        }
        mContext = new WeakReference(context);
        mPlacement = name;
        // Either schedules the first load or, if no config exists yet, registers a listener that
        // reruns this on config arrival.
        initBannerAd();
    }

    /**
     * 构造函数
     * @param activity Activity
     * @param name    广告位名称
     */
    protected BannerAd(Activity activity, final String name) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }

        // An Activity is stored as given, with no substitution.
        mContext = new WeakReference(activity);
        mPlacement = name;
        initBannerAd();
    }


    /**
     * 判断联盟是否在列表中
     * @param platform  判断联盟是否在列表中
     * @return  true, 列表中已存在该联盟的 BannerAdapter
     */
    private boolean bannerAlreadyInList(String platform) {
        for (BannerAdapter banner : mBannerList) {
            if (banner.getPlatform().equals(platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取配置加载监听器，用于配置之前的监听
     */
    private void createBannerConfigListener() {
        // When the config arrives, the whole initialisation reruns, rebuilding the pool and
        // scheduling a fresh load.
        OnlineConfig.getInstance().addConfigLoadListener(new BannerConfigLoadListener() {
            @Override
            public void onConfigLoaded() {
                initBannerAd();
            }
        });
    }

    /**
     * 初始化横幅广告，读取配置，联盟等信息
     */
    private void initBannerAd() {
        try {
            // In local-default mode the config key is the ad type plus "_local_default", and
            // mPlacement is overwritten, so all later logs and tracking use that name.
            if (OnlineConfig.useLocalDefault) {
                //使用本地默认广告位的配置
                mConfig = OnlineConfig.getInstance().getConfig(getAdType() + "_local_default");
                mPlacement = "local_default";
            } else {
                mConfig = OnlineConfig.getInstance().getConfig(getAdType() + "_" + mPlacement);
            }

            // No config: tracks the missing id, tagging the type as "banner" or "rectangle", then
            // defers to the config listener without building anything.
            if (mConfig == null) {
                Map<String, String> params = new HashMap();
                params.put("__ad_type", getAdType() == AdType.BANNER ? "banner" : "rectangle");
                params.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
                AdLogger.warn("横幅广告位"+ mPlacement +"没有查询到有效配置，请稍后重试");
                createBannerConfigListener();
                if (Reporter.isEnabled()) {
                    AdReporter.logFailure(mPlacement, null, "initBannerAd() fail, mConfig is null.", null);
                }
                return;
            }

            // Rebuilds from scratch: the info list, clamped count, pool, cursor and pass counter
            // all reset, while the failure and resume maps keep their values.
            mAllAffInfos.clear();
            mAllAffInfos.addAll(mConfig.getAffInfoList());

            mInitNumber = mConfig.getCount();
            if (mInitNumber > mAllAffInfos.size()) {
                mInitNumber = mAllAffInfos.size();
            }
            mBannerList.clear();
            mNextLoadIndex = 0;
            mRecursionCount = 0;
            // The pool must be filled before the delayed run, since loadBannerList only loads
            // adapters already in mBannerList.
            fillBannerList();

            if (mParentView == null) {
                mParentView = new RelativeLayout(mContext.get());
            }

            // The per-type delay from settings postpones the first loadBannerList on the worker
            // thread.
            long delay = SettingsManager.getInstance().getLoadDelay(getAdType());
            AdLogger.info("BannerAd: " + mPlacement +": " + "根据延迟配置，" + delay + "ms后开始加载");
            Helper.runOnWorkThread(mRunnable, delay);
        } catch (Throwable e) {
            // Any failure here is reported and logged, so construction never throws past the null
            // check.
            if (Reporter.isEnabled()) {
                AdReporter.logFailure(mPlacement, null, "initBannerAd() exception: " + e, null);
            }
            TrackingHelper.build().error("BannerAd initBannerAd: " + e.getMessage());
            AdLogger.warn("横幅广告位"+ mPlacement +"初始化发生错误，请稍后重试");
        }
    }

    /**
     * 循环加载广告，已加载和正在加载的应该跳过
     * @param adapter 实际加载广告的联盟
     */
    private void loadBanner(final BannerAdapter adapter) {
        //已加载或正在加载的联盟跳过
        if (adapter.isLoaded() || adapter.isLoading()) {
            // Skipping loaded or in-flight adapters makes repeated loadBannerList calls, after
            // each error or rotation, start only the idle ones.
            AdLogger.info("BannerAd: " + mPlacement + ": loadBanner："
                    + adapter.getAdInfo().platformName + " loaded is " + adapter.isLoaded() + " and loading is " + adapter.isLoading());
            return;
        }
        Context context = UPAdsSdk.getContext();
        // With no network, the adapter stays in the pool unloaded; this object registers once as a
        // network listener, and the wait flag makes any reconnect rerun mRunnable.
        if (!Util.isNetworkAvailable(context)) {
            AdLogger.info(mPlacement + ": not network, return");
            isWaitNetworkAvailable = true;
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                OnlineConfig.getInstance().addNetworkListener(this);
            }
            return;
        }

        String netType = DeviceInfoHelper.getNetWorkType(context);
        AdLogger.info("BannerAd: " + mPlacement +": " + "only_wifi：" + mConfig.isOnlyWifi() + "，netType: " + netType);
        // The WiFi-only case registers the listener but leaves the wait flag unset, so
        // onNetworkChanged resumes only when it reports WiFi.
        if (mConfig.isOnlyWifi() && !netType.equals("wifi")) {
            AdLogger.info(mPlacement + ": not wifi, return");
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                OnlineConfig.getInstance().addNetworkListener(this);
            }
            return;
        }
        // Load calls are queued on the helper's single thread, so adapter.load calls do not run in
        // parallel with each other.
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                BannerLoadCallback callback = new BannerLoadCallback(){
                    @Override
                    public void onError(String message) {
                        try {
                            if (Reporter.isEnabled()) {
                                AdReporter.logFailure(mPlacement, adapter.getAdInfo().displayName, "loadBanner() fail:"+ message, null);
                            }
                            AdLogger.info("BannerAd: " + mPlacement + ": onError "
                                    + adapter.getAdInfo().platformName + ", message is " + message);
                            //加载失败，联盟填充
                            mBannerList.remove(adapter);
                            // Order matters: the failed adapter leaves the pool, a new pass
                            // refills from the cursor and the pool reloads, and only then is the
                            // failure counted, so this refill still sees the old count.
                            mRecursionCount = 0;
                            fillBannerList();
                            loadBannerList();
                            updateFailedCount(adapter.getAdInfo().platformName, false);
                        } catch (Throwable e) {
                            AdLogger.error(e.getMessage());
                            TrackingHelper.build().error("BannerAd loadBanner onError: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onLoaded() {
                        try {
                            if (Reporter.isEnabled()) {
                                AdReporter.logSuccess(mPlacement, adapter.getAdInfo().displayName,
                                        "loadBanner() ok, mFirstLoaded:" + mFirstLoaded +", mInitNumber:" + mInitNumber, null);
                            }
                            AdLogger.info("BannerAd: " + mPlacement +": " + "onLoaded " + adapter.getAdInfo().platformName);
                            // Only the first success acts: a pool of 2 or more starts the timer,
                            // whose first tick runs at once; a pool of 1 shows this adapter
                            // directly. Later successes only reset the failure count.
                            if (mFirstLoaded) {
                                mFirstLoaded = false;
                                if (mInitNumber >= 2) {
                                    startTimer();
                                } else {
                                    showAdView(adapter);
                                }
                            }
                            updateFailedCount(adapter.getAdInfo().platformName, true);
                        } catch (Throwable e) {
                            AdLogger.error(e.getMessage());
                            TrackingHelper.build().error("BannerAd loadBanner onLoaded: " + e.getMessage());
                        }
                    }
                };
                try {
                    AdLogger.info("BannerAd: " + mPlacement + "，联盟" + adapter.getAdInfo().platformName + "开始加载");
                    // If load throws, the adapter is released and the error goes through onError,
                    // so the pool is refilled just as on a reported failure.
                    adapter.load(callback);
                    if (Reporter.isEnabled()) {
                        AdReporter.logBegin(mPlacement, adapter.getAdInfo().displayName, "begin load Banner, initNumber:" + mInitNumber
                                + ", loading banner size:" + mBannerList.size() + ", affinfo size:" + mAllAffInfos.size(), null);
                    }
                } catch (Throwable e) {
                    adapter.release();
                    callback.onError(e.getMessage());
                    TrackingHelper.build().error("BannerAd loadBanner: " + e.getMessage());
                    if (Reporter.isEnabled()) {
                        AdReporter.logFailure(mPlacement, adapter.getAdInfo().displayName, "loadBanner() exception:" + e, null);
                    }
                }
            }
        });
    }

    /**
     * 加载横幅广告列表，加载所有联盟
     */
    private void loadBannerList() {
        //复制列表，避免并发修改
        for (BannerAdapter bannerAdapter : new ArrayList<>(mBannerList)) {
            // Iterates a snapshot so that callbacks removing adapters during the loop do not
            // disturb it.
            if (bannerAdapter != null) {
                loadBanner(bannerAdapter);
            }
        }
    }

    /**
     * 展示广告视图
     *
     * @param adapter 需要展示广告的联盟
     */
    private void showAdView(final BannerAdapter adapter) {
        // Posted to the main thread because it changes the view hierarchy.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mParentView == null) {
                        return;
                    }
                    AdLogger.info("BannerAd: " + mPlacement + ": " + "展示联盟：" + adapter.getAdInfo().platformName);
                    // Clears the old child and hides the previous current adapter before the new
                    // one takes its place, so at most one adapter view sits in the parent.
                    mParentView.removeAllViews();

                    if (mCurrentBanner != null) {
                        mCurrentBanner.hide();
                    }
                    mCurrentBanner = adapter;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mParentView.addView(adapter.getView(), params);
                    // Show condition: time since SDK init must reach the configured delay, e.g.
                    // delay 5000 ms with init 3000 ms ago sets GONE though the view is attached;
                    // the next showAdView or getBannerView call re-checks it.
                    if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() >= mConfig.getShowCondition().getDelayMs()) {
                        AdLogger.info("BannerAd: " + mPlacement + ": " + "可以显示，设置视图可见");
                        mParentView.setVisibility(View.VISIBLE);
                        if (mUpBannerAdListener != null) {
                            mUpBannerAdListener.onDisplayed();
                        }
                        if (Reporter.isEnabled()) {
                            AdReporter.logShow(mPlacement, adapter.getAdInfo().displayName, "show banner ad, mInitNumber:" + mInitNumber, null);
                        }

                        Map<String, String> trackingParams = new HashMap();
                        if (adapter != null && adapter.getAdInfo() != null && adapter.getAdInfo().displayName != null) {
                            // The display name is URL-encoded as UTF-8 before it goes into the
                            // tracking parameters.
                            trackingParams.put("__aff_info", URLEncoder.encode(adapter.getAdInfo().displayName, "UTF-8"));
                        }
                        trackingParams.put("__ad_id", mPlacement);
                        TrackingHelper.build().setKey("_NEW_BRA_SHOW").addParams(trackingParams).log();
                    } else {
                        AdLogger.info("BannerAd: " + mPlacement + ": " + "没达到显示条件，设置视图不可见");
                        mParentView.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    AdLogger.error(e.getMessage());
                    TrackingHelper.build().error("BannerAd showAdView: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 更新下一个要加载联盟的位置
     */
    private void upNextLoadIndex() {
        // Wraps to 0 past the last entry, e.g. with 3 entries the cursor runs 0, 1, 2, 0.
        mNextLoadIndex++;
        if (mNextLoadIndex > mAllAffInfos.size() - 1) {
            mNextLoadIndex = 0;
        }
    }

    /**
     * 更新对应联盟失败次数，成功时重置为 0，失败时加 1
     * @param platformName 联盟名称
     * @param isSuccess 是否加载成功
     */
    private void updateFailedCount(String platformName, boolean isSuccess) {
        // Success resets the count to 0; a failure adds 1, treating an absent key as 0.
        // fillBannerList reads the result.
        if (isSuccess) {
            mFailedMap.put(platformName, 0);
            return;
        }

        int failedCount = 0;
        if (mFailedMap.containsKey(platformName)) {
            failedCount = mFailedMap.get(platformName);
        }
        mFailedMap.put(platformName, failedCount + 1);
    }

    /**
     * 销毁横幅广告视图
     */
    public void destroy() {
        // Runs on the main thread: hides the shown adapter, stops further timer runs, releases
        // every adapter still in the pool and unregisters the network listener.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentBanner != null) {
                    mCurrentBanner.hide();
                    mCurrentBanner = null;
                }

                if (mScheduledThread != null) {
                    mScheduledThread.shutdown();
                    mScheduledThread = null;
                }

                for (BannerAdapter adapter : new ArrayList<>(mBannerList)) {
                    adapter.release();
                }
                OnlineConfig.getInstance().removeNetworkListener(BannerAd.this);
            }
        });
    }

    /**
     * 填充联盟配置列表，使所有联盟都能加载
     */
    void fillBannerList() {
        // Each recursive call either adds one adapter or skips one entry, and both advance the
        // cursor and the pass counter. Example: count 2, entries [A, B, C], cursor 0, and A has no
        // adapter: A is skipped and B and C are added, leaving the pool [B, C], the cursor wrapped
        // to 0 and the counter at 3.
        if (mBannerList.size() < mInitNumber && mRecursionCount < mAllAffInfos.size()) {
            final AdInfo adInfo = mAllAffInfos.get(mNextLoadIndex);

            // A null from the factory means no adapter exists for that platform, so the entry is
            // skipped and the pass continues.
            final BannerAdapter adapter = BannerFactory.create(mContext.get(), adInfo.platformName);
            if (adapter == null) {
                //联盟不存在
                AdLogger.debug("BannerFactory return null with: " + adInfo.platformName, null);
                upNextLoadIndex();
                mRecursionCount++;
                fillBannerList();
                return;
            }

            // At 10 or more failures, the first pass records a resume time of now + 30 minutes and
            // skips; later passes skip until that time has passed, then clear the mark, reset the
            // count to 0 and add the adapter normally.
            if (mFailedMap.containsKey(adInfo.platformName)) {
                if (mFailedMap.get(adInfo.platformName) >= 10) {
                    AdLogger.verbose("BannerAd: " + mPlacement + ": " + adInfo.platformName + " failed count over 10");
                    if (mResumeLoadMap.containsKey(adInfo.platformName) && System.currentTimeMillis() > mResumeLoadMap.get(adInfo.platformName)) {
                        AdLogger.info("BannerAd: " + mPlacement + ": " + adInfo.platformName + " wait over 30 mins");
                        mResumeLoadMap.remove(adInfo.platformName);
                        mFailedMap.put(adInfo.platformName, 0);
                    } else {
                        if (!mResumeLoadMap.containsKey(adInfo.platformName)) {
                            mResumeLoadMap.put(adInfo.platformName, System.currentTimeMillis() + 30 * DateUtils.MINUTE_IN_MILLIS);
                        }
                        upNextLoadIndex();
                        mRecursionCount++;
                        fillBannerList();
                        return;
                    }
                }
            }

            // Each adapter gets its AdInfo, the subclass's ad type and a click listener that
            // forwards to the host listener and tracks the click.
            adapter.setAdInfo(adInfo);
            adapter.setAdType(getAdType());
            adapter.setListener(new BannerListener() {
                @Override
                public void onClicked() {
                    try {
                        AdLogger.info("BannerAd: " + mPlacement + " onClicked " + adapter.getAdInfo().platformName);

                        if (mUpBannerAdListener != null) {
                            mUpBannerAdListener.onClicked();
                        }
                        if (Reporter.isEnabled()) {
                            AdReporter.logClick(mPlacement, adapter.getAdInfo().displayName, "banner onClicked() called:" + (mUpBannerAdListener != null), null);
                        }
                        Map<String, String> params = new HashMap();
                        if (adapter != null && adapter.getAdInfo() != null && adapter.getAdInfo().displayName != null) {
                            params.put("__aff_info", URLEncoder.encode(adapter.getAdInfo().displayName, "UTF-8"));
                        }
                        params.put("__ad_id", mPlacement);
                        TrackingHelper.build().setKey("_NEW_BRA_CLICK").addParams(params).log();
                    } catch (Throwable e) {
                        AdLogger.error(e.getMessage());
                        TrackingHelper.build().error("BannerAd mRunnable onClicked: " + e.getMessage());
                    }
                }

            });
            // Added but not loaded here; loading happens when loadBannerList next runs.
            mBannerList.add(adapter);
            upNextLoadIndex();
            mRecursionCount++;
            fillBannerList();
        }
    }

    /**
     * 获取当前横幅广告类型，有子类实现，固定值
     * @return  当前横幅广告类型，有子类实现，固定值
     */
    public abstract AdType getAdType();


    /**
     * 获取横幅广告父视图，根据配置的显示条件设置视图是否可见
     *
     * @return 横幅广告父视图
     */
    public View getBannerView() {
        // Always returns the same parent instance, creating it on first use if initBannerAd has
        // not already done so.
        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }

        try {
            // Without a config there is no show delay to test, so the parent stays GONE.
            if (mConfig == null) {//没有展示条件，广告不显示
                mParentView.setVisibility(View.GONE);
            } else {
                // Uses the same elapsed-since-init test as showAdView, so calling this again later
                // can make a GONE parent visible.
                if ((System.currentTimeMillis() - UPAdsSdk.getInitTimestamp()) >= mConfig.getShowCondition().getDelayMs()) {
                    AdLogger.debug("横幅广告: "+ mPlacement + "达到显示条件");
                    mParentView.setVisibility(View.VISIBLE);
                } else {
                    AdLogger.debug("横幅广告: "+ mPlacement + "没达到显示条件");
                    mParentView.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            AdLogger.error(e.getMessage());
            TrackingHelper.build().error("BannerAd getBannerView: " + e.getMessage());
        }
        return mParentView;
    }

    /**
     * 获取横幅广告是否隐藏，默认是 false
     * @return 默认返回 false
     */
    public boolean isBannerHidden() {
        // Read by the rotation timer only.
        return isBannerHidden;
    }

    /**
     * {@link INetworkListener} 接口的实现函数
     * 网络状态改变回调函数，联网时，若之前在等待网络或当前为 WiFi 则继续加载横幅广告，
     * 并取消监听
     * @param isNetConnect 是否联网
     * @param isWifi 是否是 WiFi 网络
     */
    @Override
    public void onNetworkChanged(boolean isNetConnect, boolean isWifi) {
        // Disconnect events are ignored; the listener stays registered.
        if (isNetConnect) {
            //之前因无网络等待加载，网络恢复后开始加载广告
            if (isWaitNetworkAvailable) {
                // Clearing the flag before scheduling means a later no-network stop sets it again
                // afresh.
                isWaitNetworkAvailable = false;
                AdLogger.info("BannerAd: " + mPlacement +", 网络恢复正常，300ms后开始加载");
                // Reruns the full load pass after 300 ms on the worker thread.
                Helper.runOnWorkThread(mRunnable, 300);

            } else if (isWifi) {
                AdLogger.info("BannerAd: " + mPlacement +", wifi网络恢复正常，300ms后开始加载");
                Helper.runOnWorkThread(mRunnable, 300);
            } else {
                //仍在等待 WiFi，保留监听
                return;
            }
            //取消监听
            isAddNetworkListener = false;
            // Unregistering after a resume, and clearing the guard, lets a later network problem
            // register again.
            OnlineConfig.getInstance().removeNetworkListener(this);
        }
    }

    /**
     * 设置广告是否隐藏
     * @param isHidden  为 true 时隐藏
     */
    public void setBannerHide(boolean isHidden) {
        // In the code shown, this flag only pauses timer rotation; it does not change the parent
        // view's visibility.
        isBannerHidden = isHidden;
    }

    /**
     * 设置横幅广告监听器
     * @param listener   广告 {@link UPBannerAdListener} 监听
     */
    public void setUpBannerAdListener(UPBannerAdListener listener) {
        // Receives onClicked from adapter clicks and onDisplayed from showAdView on the main
        // thread.
        mUpBannerAdListener = listener;
    }

    /**
     * 定时任务开始循环加载联盟
     */
    void startTimer() {
        // Recreates the scheduler if destroy has already shut it down.
        if (mScheduledThread == null) {
            mScheduledThread = new ScheduledThreadPoolExecutor(1);
        }
        try {
            // First tick at delay 0, then every getInterval() seconds; a non-positive interval
            // makes scheduleAtFixedRate throw, which the catch below logs, leaving no rotation.
            mScheduledThread.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While hidden, ticks do nothing, so the current view stays and the pool
                        // is left as it is.
                        if (isBannerHidden) {
                            return;
                        }

                        BannerAdapter ad = null;
                        // Picks the first loaded adapter in pool order; ad is reset to null after
                        // each miss, so it is non-null only when one was found and shown.
                        for(int i = 0; i < mBannerList.size(); i++) {
                            ad = mBannerList.get(i);
                            if (ad != null && ad.isLoaded()) {
                                showAdView(ad);
                                break;
                            }
                            ad = null;
                        }
                        // The shown adapter leaves the pool but stays displayed as mCurrentBanner,
                        // and a refill and load replace it. Example: pool [A loaded, B loading]
                        // shows A, keeps B and adds the next entry from the cursor.
                        if (ad != null) {
                            mBannerList.remove(ad);
                            mRecursionCount = 0;
                            fillBannerList();
                            loadBannerList();
                        }
                    } catch (Throwable e) {
                        AdLogger.error(e.getMessage());
                        TrackingHelper.build().error("BannerAd startTimer run: " + e.getMessage());
                    }
                }
            },0, mConfig.getInterval(),TimeUnit.SECONDS);
        } catch (Throwable e) {
            AdLogger.error(e.getMessage());
            TrackingHelper.build().error("BannerAd startTimer: " + e.getMessage());
        }

    }

}
