/*
 * Wraps one interstitial placement. It resolves the placement's AdConfig from OnlineConfig, asks a
 * RequestStrategy for a loaded AdAdapter, shows it, and passes the adapter's click, open and close
 * events to the app listener while sending tracking and reporter events. The config is fetched
 * again on every isReady, load and show call. Each readiness check rebuilds the strategy and
 * stores the peeked adapter in mInterstitialAdapter, which playAd and the shared BaseAdListener
 * then use. load polls readiness on the main looper, and show waits a configured random delay
 * before playing. After a close the adapter is destroyed and the strategy loads the next ad.
 */
package com.up.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerHelper;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.reporter.AdReporter;
import com.up.ads.reporter.Reporter;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.unity.PolyProxy;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.ads.wrapper.activity.UPInterstitialDialogActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;

public class InterstitialAdWrapper {

    /**
     * Preference key that holds the time the "remove ads" dialog was last shown, so onAdClosed can
     * show it at most once per calendar day.
     */
    private static final String KEY_SHOW_AD_REMOVE_MSG_MILLS = "show_ad_remove_msg";

    /**
     * Held weakly so the wrapper does not keep the Activity alive; every use checks both the
     * reference and get() for null.
     */
    private WeakReference<Context> mContext;

    /**
     * Can be overwritten by initConfig with "local_default" when OnlineConfig.useLocalDefault is
     * set, and the new value then stays for later calls.
     */
    private String mPlacement;
    /**
     * Adapter chosen by the latest isReadyNotBoot peek; it is replaced on each readiness check and
     * set to null after a close.
     */
    private AdAdapter mInterstitialAdapter;
    /**
     * Rebuilt from mConfig by RequestStrategyFactory in the constructor, isReady and
     * isReadyNotBoot, so it always reflects the config seen by the most recent of those calls.
     */
    private RequestStrategy<AdAdapter> mRequest;
    /**
     * Non-null only while load is polling; both destroy and the end of polling set it back to null
     * so a later load starts a fresh retry counter.
     */
    private Handler mHandler;
    protected UPInterstitialLoadCallback mAdsCallback;
    private UPInterstitialAdListener mUPInterstitialAdListener;
    private AdConfig mConfig;
    /**
     * Created once by getBaseAdListener and reused; its callbacks read the fields when they fire,
     * so they always see the current adapter and listener.
     */
    private BaseAdListener mBaseAdListener;
    /**
     * Request id taken from the adapter when show plays it; click and close tracking and
     * doAfterAdapterShowed send this value, not the adapter's current id.
     */
    private String mTempRequestId;
    /**
     * Time of the last logged isReady result that was true; logIsReadyResult uses it to drop
     * repeats within 3000 ms.
     */
    private long mReadyTrueMills;
    /**
     * Same as mReadyTrueMills but for false results; the two timers run separately.
     */
    private long mReadyFalseMills;

    public InterstitialAdWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        // The Activity is stored before initConfig so that a failed config still leaves a usable
        // context for later isReady or show calls.
        mContext = new WeakReference<Context>(activity);
        mPlacement = placement;
        // Without a config, mRequest stays null and nothing is preloaded; later calls run
        // initConfig again and can recover.
        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            // Preloading happens only when the online config asks for it, and it is skipped under
            // Unity and when the factory returns no strategy.
            if (OnlineConfig.getInstance().autoPreload || OnlineConfig.getInstance().forcePreload) {
                if (!PolyProxy.isUnityGame() && mRequest != null) {
                    //unity平台不执行
                    mRequest.preload(activity);
                }
            }
        }
    }

    /**
     * @param context 只能传入Activity，或者UPAdSDK.getContext()
     */
    @Deprecated
    public InterstitialAdWrapper(Context context, String placement) {
        // A null context is rejected at once; any other non-Activity context is swapped for the
        // SDK's own context below.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!(context instanceof Activity)) {
            context = UPAdsSdk.getContext();
        }
        // After the swap the held context may be the SDK context; the preload below runs only when
        // this held context is an Activity.
        mContext = new WeakReference<Context>(context);
        mPlacement = placement;
        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            if (OnlineConfig.getInstance().autoPreload || OnlineConfig.getInstance().forcePreload) {
                //仅在context为Activity时预加载
                if (context instanceof Activity && mRequest != null){
                    mRequest.preload(context);
                }
            }
        }
    }

    /**
     * The listener is created lazily and cached, and playAd sets it on every adapter before show,
     * so all ad events pass through these callbacks.
     */
    private BaseAdListener getBaseAdListener() {
        if (null == mBaseAdListener) {
            mBaseAdListener = new BaseAdListener() {
                @Override
                public void onAdClicked() {
                    AdLogger.info("UPInterstitialWrapper onAdClicked: " + mPlacement);
                    if (mUPInterstitialAdListener != null) {
                        mUPInterstitialAdListener.onClicked();
                    }
                    // The reporter receives the network display name and request id only when an
                    // adapter with ad info is present, and null otherwise; the message records
                    // whether an app listener was set.
                    if (Reporter.isEnabled()) {
                        String affName = null;
                        String requestId = null;
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
                            affName = mInterstitialAdapter.getAdInfo().displayName;
                            requestId = mInterstitialAdapter.getRequestId();
                        }
                        AdReporter.reportClick(mPlacement,
                                affName,
                                "InterstitialAd onClicked() is called: " + (mUPInterstitialAdListener != null),
                                requestId);
                    }
                    // Tracking runs in its own try block so an encoding or config failure is
                    // logged and does not affect the app callback above.
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (mInterstitialAdapter != null  && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().displayName != null) {
                            // The display name is URL-encoded as UTF-8 because it travels as a
                            // tracking parameter.
                            params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().displayName, "UTF-8"));
                        }
                        params.put("__ad_id", mConfig.getAdId());
                        params.put("__req_id", mTempRequestId);
                        TrackingHelper.build().setKey("_NEW_IL_CLICK").addParams(params).log();
                    }
                    catch (Throwable ex) {
                        AdLogger.error(ex.getMessage());
                        TrackingHelper.build().error("UPInterstitialWrapper onAdClicked: " + ex.getMessage());
                    }
                }

                @Override
                public void onAdRewarded() {

                }

                @Override
                public void onAdClosed() {
                    AdLogger.info("UPInterstitialWrapper onAdClosed: " + mPlacement);
                    // The application context comes from the SDK rather than mContext, so the
                    // dialog can be started even after the Activity is gone; that is why the
                    // intent below needs FLAG_ACTIVITY_NEW_TASK.
                    Context appContext = UPAdsSdk.getContext().getApplicationContext();
                    try {
                        if (mUPInterstitialAdListener != null) {
                            mUPInterstitialAdListener.onClosed();
                        }
                        if (Reporter.isEnabled()) {
                            String affName = null;
                            String requestId = null;
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
                                affName = mInterstitialAdapter.getAdInfo().displayName;
                                requestId = mInterstitialAdapter.getRequestId();
                            }
                            AdReporter.reportClose(mPlacement,
                                    affName,
                                    "InterstitialAd onClosed() is called: " + (mUPInterstitialAdListener != null),
                                    requestId);
                        }
                        //弹出“去除广告”提示
                        if (mContext != null && mConfig != null && mConfig.isShowRemoveMsg()) {
                            // DateUtils.isToday on the stored time limits the dialog to once per
                            // calendar day. For example, a close at 09:00 stores that time, and
                            // another close at 18:00 the same day skips the dialog. The time is
                            // written before the activity starts.
                            if (!DateUtils.isToday(SpHelper.getLong(appContext,KEY_SHOW_AD_REMOVE_MSG_MILLS))){
                                SpHelper.putLong(appContext,KEY_SHOW_AD_REMOVE_MSG_MILLS,System.currentTimeMillis());
                                Intent intent = new Intent(appContext, UPInterstitialDialogActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            }
                        }
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().displayName != null) {
                                params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().displayName, "UTF-8"));
                            }
                            params.put("__ad_id", mConfig.getAdId());
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_IL_CLOSE").addParams(params).log();
                        }
                        catch (Throwable ex) {
                            AdLogger.error(ex.getMessage());
                            TrackingHelper.build().error("UPInterstitialWrapper onAdClosed: " + ex.getMessage());
                        }

                        // The finished adapter is destroyed and cleared before the reload below,
                        // so later reports and readiness checks do not use the closed ad. A
                        // failure in destroy is swallowed so the reload still runs.
                        if (mInterstitialAdapter != null) {
                            try {
                                mInterstitialAdapter.destroy();
                                mInterstitialAdapter = null;
                            } catch (Throwable e) {

                            }
                        }

                        // Starts loading the next ad right after a close, as long as the context
                        // is still alive.
                        if (mRequest != null && mContext != null && mContext.get() != null) {
                            mRequest.load(mContext.get());
                        }
                    } catch (Throwable ex) {
                        AdLogger.error(ex.getMessage());
                        TrackingHelper.build().error("UPInterstitialWrapper onAdClosed: " + ex.getMessage());
                    }
                }

                @Override
                public void onAdOpened() {
                    AdLogger.info("UPInterstitialWrapper onAdOpened: " + mPlacement);
                    if (mUPInterstitialAdListener != null) {
                        mUPInterstitialAdListener.onDisplayed();
                    }
                    if (Reporter.isEnabled()) {
                        String affName = null;
                        String requestId = null;
                        if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
                            affName = mInterstitialAdapter.getAdInfo().displayName;
                            requestId = mInterstitialAdapter.getRequestId();
                        }
                        AdReporter.reportDisplayed(mPlacement,
                                affName,
                                "InterstitialAd onDisplayed() is called: " + (mUPInterstitialAdListener != null),
                                requestId);
                    }
                }
            };
        }
        return mBaseAdListener;
    }

    /**
     * Joins the names of the networks the strategy reports as ready by putting "|||" before each
     * name and then dropping the leading three characters. For example, {a, b} builds "|||a|||b"
     * and returns "a|||b", and an empty set returns "". HashSet order is not fixed, so the name
     * order can vary.
     */
    private String getReadyAffNames(){
        HashSet<String> affNames = mRequest.getReadyAffNames();
        StringBuffer sb = new StringBuffer();
        for (String name : affNames){
            sb.append("|||");
            sb.append(name);
        }
        return sb.length() < 3 ? "" : sb.substring(3);
    }

    private boolean initConfig(){
        boolean result = false;
        AdLogger.info("UPInterstitialWrapper 传入的广告位: " + mPlacement);
        // In local-default mode every placement maps to the single "_local_default" config, and
        // mPlacement is renamed so logs and reports use that name.
        if (OnlineConfig.useLocalDefault) {
            mConfig = OnlineConfig.getInstance().getConfig(AdType.INTERSTITIAL + "_local_default" );
            mPlacement = "local_default";
        }
        else {
            mConfig = OnlineConfig.getInstance().getConfig(AdType.INTERSTITIAL + "_" + mPlacement);
        }
        // A missing config sends a not-found tracking event and a warning, and the reporter is
        // notified when it is enabled. It then returns false and leaves mConfig null.
        if (mConfig == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("__ad_type", "interstitial");
            params.put("__ad_id", mPlacement);
            TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
            AdLogger.warn("插屏广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            if (Reporter.isEnabled()) {
                AdReporter.reportNotFound(false, mPlacement, null,mPlacement + " is not exist, can't load any ad." , mTempRequestId);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断指定的AdId当前是否有广告装载
     */
    private boolean isReadyNotBoot(boolean bypassTrigger, boolean executeAfterReadyFallback) {
        boolean result = false;
        try {
            //获取最新配置
            if (!initConfig()) {
                logIsReadyResult(bypassTrigger, false, "config init failed");
            }
            else if (mContext == null || mContext.get() == null) {
                logIsReadyResult(bypassTrigger, false, "context is null");
            }
            else {
                TriggerParam triggerParam = mConfig.getTriggerParam();
                // Blocks showing until showTime ms have passed since SDK init. For example, with
                // showTime 30000, a call 10000 ms after init returns false, and a call 31000 ms
                // after init goes on to the peek.
                if (triggerParam != null && System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < triggerParam.getShowTime()) {
                    AdLogger.trace("UPInterstitialWrapper: " + mPlacement + " is not time to show, isReady return false");
                    AdLogger.debug("插屏广告" + mPlacement + " isReady return false");
                    logIsReadyResult(bypassTrigger, false, "trigger not time to show");
                }
                else {
                    String altPlatform = null;
                    if (triggerParam != null) {
                        // The trigger may name a preferred network; it is passed to peek as
                        // altPlatform, and null means no preference.
                        altPlatform = triggerParam.getAltPlatform();
                        AdLogger.info("UPInterstitialWrapper: " + mPlacement + " show_order配置的展示联盟：" + altPlatform);
                    }
                    AdLogger.info("UPInterstitialWrapper: " + mPlacement + " peek");
                    mRequest = RequestStrategyFactory.create(mConfig);
                    // Each call builds a new strategy and overwrites mInterstitialAdapter, so the
                    // adapter that playAd shows is the one from the most recent check.
                    mInterstitialAdapter = mRequest.peek(mContext.get(), altPlatform, executeAfterReadyFallback);
                    if (mInterstitialAdapter != null) {
                        AdLogger.info("UPInterstitialWrapper: " + mPlacement + " peek成功， 联盟: " + mInterstitialAdapter.getType());
                    }
                    else {
                        AdLogger.info("UPInterstitialWrapper: " + mPlacement + " peek失败");
                    }
                    // Ready only when an adapter was found and it reports both preloaded and
                    // ready; when bypassTrigger is false, TriggerHelper.canShow must also agree.
                    boolean isReady = mInterstitialAdapter != null && mInterstitialAdapter.isPreloaded() && mInterstitialAdapter.isReady();
                    if (!bypassTrigger){
                        isReady = isReady && TriggerHelper.canShow(mConfig);
                    }
                    AdLogger.debug("插屏广告" + mPlacement + " isReady return " + isReady);
                    logIsReadyResult(bypassTrigger, isReady, "load result");
                    result = isReady;
                }
            }
        }
        catch (Throwable ex) {
            AdLogger.error(ex.getMessage());
            TrackingHelper.build().error("UPInterstitialWrapper isReadyNotBoot: " + ex.getMessage());
            AdLogger.debug("插屏广告" + mPlacement + " isReady return false");
            logIsReadyResult(bypassTrigger, false, "exception happened");
        }
        return result;
    }

    /**
     * Throttles the _NEW_IL_ISREADY event. Nothing is sent for trigger-bypassing calls or when
     * status reporting is off. Otherwise only the first true result and the first false result
     * within each 3000 ms window are logged. For example, false at 0 ms is logged, false at 2000
     * ms is dropped, true at 2500 ms is logged, and false at 3500 ms is logged.
     */
    private void logIsReadyResult(boolean bypassTrigger, boolean result, String description){
        //自定义触发调用，不上报数据
        if (bypassTrigger || !SettingsManager.getInstance().isStatusReportEnabled()){
            return;
        }
        //仅记录3秒内多次调用对应结果的第一次调用
        if( !result && System.currentTimeMillis() - mReadyFalseMills < 3000){
            return;
        }
        if( result && System.currentTimeMillis() - mReadyTrueMills < 3000){
            return;
        }
        // The timestamp is updated only when an event is actually sent, so the window is measured
        // from the last logged result.
        if( !result ){
            mReadyFalseMills = System.currentTimeMillis();
        }
        else {
            mReadyTrueMills = System.currentTimeMillis();
        }
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("__ad_id", mPlacement);
            params.put("__ad_status" , result ? "1" : "0" );
            // Network name and request id are added only for true results, because a false result
            // may have no adapter.
            if (result && mInterstitialAdapter != null){
                if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().displayName != null) {
                    params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().displayName, "UTF-8"));
                }
                params.put("__req_id" , mInterstitialAdapter.getRequestId());
            }
            params.put("__msg" , description);
            TrackingHelper.build().setKey("_NEW_IL_ISREADY").addParams(params).log();
        }
        catch (Throwable ex){}
    }

    /**
     * The listener is set before show so the open, click and close events of this adapter reach
     * the wrapper.
     */
    private void playAd() {
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.prepare();
            mInterstitialAdapter.setAdListener(getBaseAdListener());
            mInterstitialAdapter.show();
            if (Reporter.isEnabled()) {
                String affName = null;
                String requestId = null;
                if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
                    affName = mInterstitialAdapter.getAdInfo().displayName;
                    requestId = mInterstitialAdapter.getRequestId();
                }
                AdReporter.reportWillShow(mPlacement,
                        affName,
                        "will show the interstitial AD.",
                        requestId);
            }
        }
        // Runs even when mInterstitialAdapter is null, so the trigger count and the strategy's
        // after-show step are recorded for every playAd call.
        TriggerHelper.recordShown(mConfig);
        if (mRequest != null){
            mRequest.doAfterAdapterShowed(mInterstitialAdapter, mTempRequestId);
        }
    }

    /**
     * Removes any pending load poll and clears the handler; the adapter is destroyed but the field
     * keeps its reference.
     */
    public void destroy() {
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.destroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Checks if an ad was loaded and can be shown.
     * @return <code>true</code> if an ad can be shown; <code>false</code> otherwise.
     */
    public boolean isReady() {
        // Public check that applies the show trigger (bypassTrigger false) and lets the strategy
        // run its after-ready fallback.
        return isReady(false, true);
    }

    /**
     * 判断指定的AdId当前是否有广告装载
     * @param bypassTrigger 是否略过触发机制判断
     */
    public boolean isReady(boolean bypassTrigger, boolean executeAfterReadyFallback) {
        try {
            //获取最新配置
            if (!initConfig()) {
                logIsReadyResult(bypassTrigger, false, "config init failed");
                return false;
            }
            // The strategy is rebuilt from the new config before the boot check, so a boot
            // placement loads with current settings.
            mRequest = RequestStrategyFactory.create(mConfig);
            // A "boot" ad type reports ready at once and starts a load, without checking for any
            // adapter.
            if (mConfig.getAdType().equals("boot")) {
                if (mRequest != null && mContext != null && mContext.get() != null) {
                    mRequest.load(mContext.get());
                }
                logIsReadyResult(bypassTrigger, true, "ad_type is boot");
                return true;
            }
        }
        catch (Throwable ex) {
            AdLogger.error(ex.getMessage());
            TrackingHelper.build().error("UPInterstitialWrapper isReady: " + ex.getMessage());
            AdLogger.debug("插屏广告" + mPlacement + " isReady return false");
            logIsReadyResult(bypassTrigger, false, "exception happened");
            return false;
        }
        // Reached only when the config exists and the type is not boot.
        return isReadyNotBoot(bypassTrigger, executeAfterReadyFallback);
    }

    /**
     * Reports success through the callback if an ad is ready now. Otherwise it polls every 5000 ms
     * on the main looper, making up to 12 retries after the first delayed check. That means 13
     * checks, with onLoadFailed at about 65000 ms. A null callback is rejected with a warning.
     */
    public void load(UPInterstitialLoadCallback callback) {
        mAdsCallback = callback;
        if (mAdsCallback == null) {
            AdLogger.warn("UPInterstitialLoadCallback， 不要传入null");
            return;
        }
        // Bypasses the trigger, so load reports an ad that is loaded even if the show rules would
        // not allow it yet.
        if (isReadyNotBoot(true, true)) {
            if (mAdsCallback != null) {
                mAdsCallback.onLoadSuccessed(mPlacement);
            }
            return;
        }
        // A second load while polling is running creates no new handler; the running poll simply
        // calls the newly stored callback.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()){
                // The retry counter lives in this handler instance, so each new poll starts again
                // from zero.
                int retryCount = 0;
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Polling checks pass false for executeAfterReadyFallback, unlike the first
                    // check above.
                    if (isReadyNotBoot(true, false) && mAdsCallback != null) {
                        mAdsCallback.onLoadSuccessed(mPlacement);
                        mHandler = null;
                    }
                    else if (retryCount < 12) {
                        retryCount ++;
                        // Rechecked because destroy may have cleared mHandler during polling; in
                        // that case polling stops without any callback.
                        if (mHandler != null){
                            mHandler.sendEmptyMessageDelayed(0 , 5000L);
                        }
                    }
                    else {
                        if (mAdsCallback != null) {
                            mAdsCallback.onLoadFailed(mPlacement);
                        }
                        mHandler = null;
                    }
                }
            };
            mHandler.sendEmptyMessageDelayed(0 , 5000L);
        }
    }

    /**
     * Passes the app-supplied data through to the reporter, with the current adapter's network
     * name and request id, or nulls when there is no adapter or ad info.
     */
    public void reportILDidClick(String errorData){
        String affName = null;
        String requestId = null;
        if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
            affName = mInterstitialAdapter.getAdInfo().displayName;
            requestId = mInterstitialAdapter.getRequestId();
        }
        AdReporter.reportILDidClick(mPlacement , affName , errorData , requestId);
    }

    /**
     * Same as reportILDidClick, but for the close report.
     */
    public void reportILDidClose(String errorData){
        String affName = null;
        String requestId = null;
        if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
            affName = mInterstitialAdapter.getAdInfo().displayName;
            requestId = mInterstitialAdapter.getRequestId();
        }
        AdReporter.reportILDidClose(mPlacement , affName , errorData , requestId);
    }

    /**
     * Same as reportILDidClick, but for the show report.
     */
    public void reportILDidShow(String errorData){
        String affName = null;
        String requestId = null;
        if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null) {
            affName = mInterstitialAdapter.getAdInfo().displayName;
            requestId = mInterstitialAdapter.getRequestId();
        }
        AdReporter.reportILDidShow(mPlacement , affName , errorData , requestId);
    }

    public void setUpInterstitialAdListener(UPInterstitialAdListener listener) {
        mUPInterstitialAdListener = listener;
    }

    /**
     * Returns silently when no config is found. For boot placements it first starts a load on the
     * existing strategy, then schedules the real show after the configured delay.
     */
    public void show() {
        //获取最新配置
        if (!initConfig()) {
            return;
        }
        AdLogger.info("UPInterstitialWrapper " + "插屏广告" + mPlacement + "展示被调用");
        if (mConfig.getAdType().equals("boot")) {
            if (mRequest != null && mContext != null && mContext.get() != null) {
                mRequest.load(mContext.get());
            }
        }
        long delay;
        long minDelay = mConfig.getMinDelay();
        long maxDelay = mConfig.getMaxDelay();
        // Picks a random delay between the min and max delay. For example, min 1000, max 3000 and
        // Math.random() 0.5 give 1000 + 2000 * 0.5 = 2000 ms.
        delay = minDelay + (long) ((maxDelay - minDelay) * Math.random());
        Helper.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    // Readiness is checked again when the runnable runs, bypassing the trigger,
                    // because the ad may have expired or been replaced during the delay.
                    if (isReadyNotBoot(true, false) && mInterstitialAdapter != null) {
                        // The request id is captured here, before playAd, so the show, click and
                        // close tracking all share it.
                        mTempRequestId = mInterstitialAdapter.getRequestId();
                        AdLogger.info("UPInterstitialWrapper " + "插屏广告" + mPlacement + "展示, 联盟：" + mInterstitialAdapter.getAdInfo().platformName);
                        // Stamps the adapter's ad info with this wrapper's placement name.
                        mInterstitialAdapter.getAdInfo().placement = mPlacement;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().displayName != null) {
                                params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().displayName, "UTF-8"));
                            }
                            params.put("__ad_id", mPlacement);
                            params.put("__req_id", mTempRequestId);
                            String affNames = getReadyAffNames();
                            AdLogger.info("UPInterstitialWrapper: " + mPlacement + " 加载成功联盟：" + affNames);
                            params.put("__aff_ready", affNames);
                            // Each tracking event has its own empty catch, so a failure in one
                            // still lets the other event and the ad display run.
                            TrackingHelper.build().setKey("_NEW_IL_SHOW").addParams(params).log();
                        }
                        catch (Throwable ex) {

                        }

                        //物料级别数据
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getAdInfo() != null && mInterstitialAdapter.getAdInfo().displayName != null) {
                                params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdInfo().displayName, "UTF-8"));
                            }
                            params.put("__res_type", "" + mInterstitialAdapter.getResType());
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_IL_SHOW_RES").addParams(params).log();
                        }
                        catch (Throwable ex) {

                        }

                        final Context context = UPAdsSdk.getContext();
                        //需要询问隐私授权时先弹出授权页，回调后再展示广告
                        if (AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)) {
                            UPAccessPrivacyInfoNotifyActivity.setStatusCallBack(new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                                @Override
                                public void onAccessPrivacyInfoAccepted() {
                                    playAd();
                                    UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                                }

                                @Override
                                public void onAccessPrivacyInfoDefined() {
                                    playAd();
                                    UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                                }
                            });
                            Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            // No consent is needed, so the ad plays directly on the main thread.
                            playAd();
                        }
                    } else {
                        // This branch also covers an ad that was ready before the delay but not
                        // after it.
                        AdLogger.notice("插屏广告" + mPlacement + "没有达到显示条件");
                    }
                }
                catch (Throwable ex) {
                    // Any failure inside the delayed show is logged and tracked instead of
                    // reaching the main thread.
                    AdLogger.error(ex.getMessage());
                    TrackingHelper.build().error("UPInterstitialWrapper show: " + ex.getMessage());
                }
            }
        }, delay);
    }
}
