/*
 * Loads every ad source listed in one ad config at once, with an optional cap on parallel loads,
 * and picks one ready adapter to show when asked. setConfigItem splits the config's AdInfo list
 * into a load queue and a wait queue. load, preload and a showing peek post one shared
 * preloadTask, which runs fillUp; fillUp checks network, wifi-only and rewarded-video pacing, then
 * hands each queued entry to LoadManager. LoadManager reports back through loadCallback: success
 * may start an auction whose winners fill serverRequestIds, and failure promotes a waiting entry
 * and schedules retries. peek chooses by server order, then platform name, then config order;
 * doAfterAdapterShowed drops the shown adapter and its request id.
 */
package com.up.ads.manager.strategy;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.CallAuctionListener;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.BaseAdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.config.SceneAdConfig;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.request.AuctionRequest;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.TrackingHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one config's queues and auction state; instances start with no config, and load, preload
 * and peek all read configItem without a null check, so setConfigItem must run first.
 */
public class ParallelRequestStrategy implements RequestStrategy {

    /**
     * One LoadManager shared by all instances; loadAdapter and peek fetch it again if it is null.
     */
    private static LoadManager adapterLoader = LoadManager.getInstance();

    /**
     * Static counter shared by every instance: raised for each staggered dispatch in fillUp and
     * each retry, and lowered, never below zero, in both load callbacks; fillUp reads it to
     * lengthen stagger pauses once more than 10 loads are counted.
     */
    private static int loadingCount = 0;

    /**
     * Start time of the last non-empty fill batch, written on a pool thread and read by the next
     * fillUp call; volatile makes that write visible across threads.
     */
    private volatile long lastFillTime;

    /**
     * One Runnable instance that calls fillUp with the SDK context; reusing it lets each caller
     * pass it to removeOnWorkThread before posting it again.
     */
    private Runnable preloadTask;
    /**
     * Created once on first use and set on every adapter that auctions, so it keeps the context
     * given at that first registration.
     */
    private CallAuctionListener auctionListener;

    /**
     * Replaced by the config's AdInfo list in setConfigItem; hasAffInfo uses it to ignore
     * callbacks for keys no longer configured, and peek's second and third tiers read it.
     */
    private ArrayList<AdInfo> affInfoList = new ArrayList<>();
    /**
     * Entries fillUp dispatches: the first parallelLimit entries, or all of them when the limit is
     * negative; grows when a failure promotes an entry from waitQueue.
     */
    private ArrayList<AdInfo> loadQueue = new ArrayList<>();
    /**
     * Entries past parallelLimit, taken from the front one at a time when a key fails for the
     * first time.
     */
    private ArrayList<AdInfo> waitQueue = new ArrayList<>();

    /**
     * Active config; null until setConfigItem gives one, and set back to null by
     * setConfigItem(null).
     */
    private BaseAdConfig configItem;
    /**
     * callAuction成功返回的requestId
     */
    private CopyOnWriteArrayList<String> auctionSuccessIds = new CopyOnWriteArrayList<>();
    /**
     * 服务端排序后的requestId，peek时按此顺序展示
     */
    private CopyOnWriteArrayList<String> serverRequestIds = new CopyOnWriteArrayList<>();


    /**
     * Built once in the constructor with the application context; the same instance is passed to
     * LoadManager for every load.
     */
    private LoadCallback loadCallback;

    /**
     * From the config's parallel count: negative means no cap, zero leaves both queues empty so
     * nothing loads, positive caps the initial load queue.
     */
    private int parallelLimit;

    /**
     * Retry attempts per ad key; an absent key or 0 means no retry has run yet, and a successful
     * load removes the key.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();

    /**
     * Both fields are still null here, so both branches always run: the callback gets the
     * application context and preloadTask is created.
     */
    public ParallelRequestStrategy() {
        if (loadCallback == null) {
            createLoadCallback(UPAdsSdk.getContext().getApplicationContext());
        }
        if (preloadTask == null) {
            initPreloadTask();
        }
    }


    /**
     * 填充广告
     */
    private void fillUp(final Context context) {
        // Each guard below returns without scheduling anything, so a skipped fill waits until the
        // next load, preload or showing peek posts preloadTask again.
        AdLogger.info(configItem.getName() + ": fillup is called");
        //当前无法填充，返回等待
        if (context == null) {
            AdLogger.warn(configItem.getName() + ": fillup context is null");
            return;
        }
        try {
            //网络不可用
            if (!com.up.channel.Util.isNetworkAvailable(context)) {
                AdLogger.warn(configItem.getName() + ": fillup network invalid, return");
                return;
            }
            //仅加载Wifi广告
            String netType = DeviceInfoHelper.getNetWorkType(UPAdsSdk.getContext());
            AdLogger.info(configItem.getName() + ": only_wifi：" + configItem.isOnlyWifi()+"，netType: "+netType);
            // With only-wifi set, only the exact network type string "wifi" passes.
            if (configItem.isOnlyWifi() && !netType.equals("wifi")) {
                AdLogger.warn(configItem.getName() + ": not wifi, return");
                return;
            }
            //激励视频广告加载间隔最小60秒
            if (configItem.getAdType().equals(AdType.REWARDVIDEO) && (System.currentTimeMillis() - lastFillTime <= DateUtils.MINUTE_IN_MILLIS)) {
                AdLogger.warn(configItem.getName() + ": fillup too frequently, return");
                return;
            }
            // Runs on the load pool so the staggered sleeps block a pool thread rather than the
            // caller.
            Helper.runInLoadThreadPool(new Runnable() {
                @Override
                public void run() {
                    // Snapshot of loadQueue, so handleError can append promoted entries while this
                    // loop runs.
                    ArrayList<AdInfo> toLoadList = new ArrayList<>(loadQueue);

                    if(toLoadList == null ||toLoadList.isEmpty()){
                        return;
                    }
                    AdLogger.info(configItem.getName() + ": 开始请求联盟广告，位于加载队列中的联盟数: " + toLoadList.size());
                    // Set before any dispatch, so the rewarded-video interval counts from the
                    // start of the batch.
                    lastFillTime = System.currentTimeMillis();

                    int _index = 0;
                    long loadT;
                    for (AdInfo _info : toLoadList) {
                        // Only queues the load; the result arrives later through loadCallback.
                        loadAdapter(context, _info);
                        //错峰加载：正在加载的数量越多，间隔越长
                        if(OnlineConfig.getInstance().staggeredLoadEnabled && !isBootScene()) {
                            try {
                                loadingCount ++;
                                // Base pause is 600 ms plus 100 ms per entry already dispatched in
                                // this batch; for example the third entry gets 800 ms.
                                loadT = _index * 100 + 600;

                                int loadingThreshold = 10;
                                if (loadingCount > loadingThreshold) {
                                    int overThreshold = loadingCount - loadingThreshold;
                                    // Float math, narrowed back to long by the compound
                                    // assignment. Example: third entry with loadingCount 17 gives
                                    // 7 over, 7/5f + 0.2f = 1.6, so 800 + 1600 = 2400 ms.
                                    loadT += (overThreshold / 5f + 0.2f) * 1000;
                                }

                                _index++;
                                AdLogger.info("xxxx ===: M " + loadingCount + ", T[" + _index + "]=" + loadT);

                                // Sleeps after every dispatch, including the last one in the list.
                                Thread.sleep(loadT);
                            } catch (Throwable throwable) {
                            }
                        }
                    }

                }
            });
        } catch (Throwable throwable) {
            // Any failure before the pool task is posted is logged and tracked, and this fill is
            // abandoned.
            AdLogger.error(throwable.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy fillup: " + throwable.getMessage());
        }
    }

    /**
     * The listener is built once and set on each adapter passed in; a failed auction is only
     * logged, so that adapter stays out of the server order.
     */
    private void registerAuctionListener(final Context context, AdAdapter adapter) {
        if (auctionListener == null) {
            auctionListener = new CallAuctionListener() {
                @Override
                public void onSuccess(String requestId, AdAdapter adapter) {
                    onAuctionSuccess(context, adapter, requestId);
                }

                @Override
                public void onFail(String requestId, AdAdapter adapter) {
                    AdLogger.info(configItem.getName() + " callAuction fail: platform: " + adapter.getType() + " requestId: " + requestId);
                }
            };
        }

        adapter.setCallAuctionListener(auctionListener);
    }

    /**
     * 处理callAuction成功返回的requestId
     */
    private void onAuctionSuccess(final Context context, final AdAdapter adapter, final String requestId) {
        // Runs on the work thread after the auction delay from SettingsManager, which gives other
        // adapters time to report their own auction results first.
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdLogger.info(configItem.getName() + " callAuction success: platform: " + adapter.getType() + " requestId: " + requestId);
                    // A repeated request id is ignored, so a duplicate success does not cause a
                    // second order request.
                    if (!auctionSuccessIds.contains(requestId)) {
                        auctionSuccessIds.add(requestId);
                        //只有一个回来就没有必要向服务端请求排列广告
                        ArrayList<String> loadedRequestIds = new ArrayList<>();
                        // Local list read fresh from the config, not the field, so it reflects the
                        // config's current entries.
                        ArrayList<AdInfo> affInfoList = configItem.getAffInfoList();
                        AdAdapter loadedAdapter = null;
                        for (AdInfo _affInfo : affInfoList) {
                            // Collects, in config order, request ids of loaded adapters whose
                            // auction has succeeded, including this one if its adapter is still
                            // loaded.
                            loadedAdapter = adapterLoader.getLoadedAdapter(_affInfo.getAdKey());
                            if (loadedAdapter != null && auctionSuccessIds.contains(loadedAdapter.getRequestId())) {
                                //将回调过的requestId存入
                                loadedRequestIds.add(loadedAdapter.getRequestId());
                            }
                        }
                        // With two or more such ids, for example A and B, the server decides the
                        // show order; otherwise this id alone is appended, even if its adapter is
                        // no longer loaded.
                        if (loadedRequestIds.size() > 1) {
                            //交给服务端完成排序的广告请求
                            AuctionRequest.requestOrder(
                                    context,
                                    loadedRequestIds,
                                    new Callback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            // The result is cast to String and parsed into
                                            // serverRequestIds.
                                            parseResponse((String) result);
                                        }

                                        // A failed order request leaves serverRequestIds
                                        // unchanged.
                                        @Override
                                        public void onFailed(Exception e) {
                                        }

                                        public void parseResponse(String response) {
                                            // Locking on the list serializes overlapping
                                            // responses, so each clear-and-refill finishes before
                                            // another starts.
                                            synchronized (serverRequestIds) {
                                                try {
                                                    // An empty response leaves the current order in
                                                    // place.
                                                    if (!TextUtils.isEmpty(response)) {
                                                        JSONObject retObj = new JSONObject(response);
                                                        // getJSONArray throws when "d" is missing or not an
                                                        // array; the catch below then clears the order, so
                                                        // peek falls back to config-based choice.
                                                        JSONArray requestIdsJson = retObj.getJSONArray("d");
                                                        if (requestIdsJson == null || requestIdsJson.length() == 0) {
                                                            //服务端异常，或未返回有效requestId,取消展示策略
                                                            serverRequestIds.clear();
                                                        } else {
                                                            //展示排序的广告
                                                            serverRequestIds.clear();
                                                            // The server's order replaces the whole list; blank
                                                            // ids are skipped, and a non-string entry throws and
                                                            // clears the list.
                                                            for (int i = 0; i < requestIdsJson.length(); i++) {
                                                                String requestId = (String) requestIdsJson.get(i);
                                                                if (!TextUtils.isEmpty(requestId)) {
                                                                    serverRequestIds.add(requestId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Throwable throwable) {
                                                    //应答异常，取消展示策略
                                                    serverRequestIds.clear();
                                                    AdLogger.error(throwable.getMessage());
                                                }
                                            }
                                        }

                                    }
                            );
                        } else {
                            //只有一个返回callAuction结果，无需服务端排序，直接加入
                            serverRequestIds.add(requestId);
                        }
                    }
                } catch (Throwable throwable) {
                }
            }
        }, SettingsManager.getInstance().getAuctionDelay());

    }

    /**
     * Silently skips a null entry or a missing network; any exception from LoadManager is
     * swallowed, so no callback and no retry follow in that case.
     */
    private void loadAdapter(Context context, AdInfo targetInfo) {
        try {
            if (targetInfo == null) {
                return;
            }
            //不具备联网条件
            if (!com.up.channel.Util.isNetworkAvailable(context)) {
                return;
            }
            if (adapterLoader == null) {
                adapterLoader = LoadManager.getInstance();
            }
            AdLogger.info(configItem.getName() + ": AffInfo is: " + targetInfo);
            adapterLoader.putAdToLoad(context,configItem,targetInfo, loadCallback);
        } catch (Throwable throwable) {
        }
    }


    /**
     * Linear match on ad key; false when the list is null.
     */
    private boolean hasAffInfo(String adKey) {
        if (affInfoList != null) {
            for (AdInfo nextInfo : affInfoList) {
                if (nextInfo.getAdKey().equals(adKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both callbacks cast the reported object to AdInfo and forward to the handlers below.
     */
    private void createLoadCallback(final Context context) {
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(Object adInfo) {
                handleLoaded((AdInfo) adInfo);
            }

            @Override
            public void onError(Object adInfo, final String message) {
                handleError((AdInfo) adInfo, message);
            }


            // Results for keys no longer in the config are ignored; a missing loaded adapter goes
            // down the error path so it can be retried.
            public void handleLoaded(AdInfo adInfo) {
                try {
                    final String adKey = adInfo.getAdKey();
                    if (!hasAffInfo(adKey)) {
                        AdLogger.info(adKey + " has been removed from config");
                        return;
                    }

                    AdAdapter adapter = LoadManager.getInstance().getLoadedAdapter(adKey);

                    if (adapter == null) {
                        handleError(adInfo, adKey + " from loaded map is null");
                        return;
                    }
                    // Kept at zero or above, since some loads were never counted when staggering
                    // was off.
                    if (loadingCount > 0) {
                        loadingCount -- ;
                    }
                    AdLogger.info(configItem.getName() + ": LoadCallback: " + adKey + " onLoaded，加载成功");

                    // Clears the retry count, so a later failure of this key again promotes from
                    // waitQueue and restarts the retry delays.
                    retryCounts.remove(adKey);

                    //区分激励视频和插屏广告进行竞价
                    boolean auctionOpen = ((configItem.getAdType().equals(AdType.REWARDVIDEO) && OnlineConfig.getInstance().rewardVideoAuctionEnabled && OnlineConfig.getInstance().rewardVideoAuctionActive)
                            || (configItem.getAdType().equals(AdType.INTERSTITIAL) && OnlineConfig.getInstance().interstitialAuctionEnabled && OnlineConfig.getInstance().interstitialAuctionActive));
                    // Auction runs only for rewarded video or interstitial configs whose matching
                    // enabled and active flags are both on.
                    if (auctionOpen) {
                        // Only adapters reporting auction support call auction; success comes back
                        // through the listener into onAuctionSuccess.
                        if (adapter.isAuctionEnabled()) {
                            registerAuctionListener(context, adapter);
                            //尝试开启竞价
                            adapter.callAuction(adapter.getAuctionParams());
                        }
                    }

                } catch (Throwable throwable) {
                    AdLogger.error(throwable.getMessage());
                    TrackingHelper.build().error("ParallelRequestStrategy loadAd onLoaded: " + throwable.getMessage());
                }
            }

            // All failure handling runs on the work thread; the catch only covers posting the
            // task.
            public void handleError(final AdInfo adInfo, final String message) {
                try {
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            final String adKey = adInfo.getAdKey();
                            // Failures for keys removed from the config are dropped without
                            // promotion or retry.
                            if (!hasAffInfo(adKey)) {
                                AdLogger.info("the key " + adKey + " has be removed.");
                                return;
                            }

                            if (loadingCount > 0) {
                                loadingCount-- ;
                            }

                            AdLogger.info(configItem.getName() + ": LoadCallback: " + adKey + " onError，加载失败 \nmessage: " + message);

                            // Promotion happens only on a key's first failure: no retry count or a
                            // count of 0. scheduleRetry stores 1 or more before a retry loads, so
                            // a failed retry does not promote again.
                            boolean paramsNeedCheck = true;
                            if (retryCounts.containsKey(adKey)) {
                                paramsNeedCheck = (retryCounts.get(adKey) == 0);
                            }

                            // Example: limit 2 with [A,B,C,D] gives loadQueue [A,B] and waitQueue
                            // [C,D]; A's first failure moves C into loadQueue and loads it at
                            // once.
                            if (parallelLimit > 0 && paramsNeedCheck) {
                                //填补队列
                                if (waitQueue != null && !waitQueue.isEmpty()) {
                                    final AdInfo nextAdInfo = waitQueue.get(0);
                                    if (nextAdInfo != null) {
                                        // Added to loadQueue so later fill batches include the
                                        // promoted entry too.
                                        loadQueue.add(nextAdInfo);
                                        waitQueue.remove(0);
                                        // The promoted entry loads right away on the pool, without
                                        // a stagger pause.
                                        Helper.runInLoadThreadPool(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadAdapter(context, nextAdInfo);
                                            }
                                        });
                                    }
                                }
                            }
                            //适配器工厂返回空时不重试
                            if (!message.equals("adapter_factory_return_null")) {
                                scheduleRetry(context, adInfo);
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    AdLogger.error(throwable.getMessage());
                    TrackingHelper.build().error("ParallelRequestStrategy loadAd onError: " + throwable.getMessage());
                }
            }
        };
    }

    /**
     * Retries a key while its count is below the configured maximum; the delay is looked up by the
     * current count. Example with maximum 2: counts 0 and 1 schedule retries, and at count 2 the
     * retries stop.
     */
    private void scheduleRetry(final Context context, final AdInfo info) {
        final String key = info.getAdKey();
        int maxRetry = SettingsManager.getInstance().getMaxRetryCount();
        int retryCount = 0;
        if (retryCounts.get(key) != null) {
            retryCount = retryCounts.get(key);
        }

        if (retryCount < maxRetry) {
            final int nextRetry = retryCount + 1;
            long delay = SettingsManager.getInstance().getRetryDelay(retryCount);
            AdLogger.info(key + ": " + delay + "ms后重试");

            Helper.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    // With no network at retry time the count is not stored and nothing loads, so
                    // no callback arrives and no further retry is scheduled from this failure.
                    if(!com.up.channel.Util.isNetworkAvailable(context)){
                        return;
                    }
                    // Stored before the load starts, so a failure of this retry sees a nonzero
                    // count and does not promote from waitQueue.
                    retryCounts.put(key, nextRetry);
                    AdLogger.info(key + ": 重试开始");
                    Helper.runInLoadThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            loadAdapter(context, info);
                            // Retries count toward loadingCount like staggered dispatches, and are
                            // lowered again in the load callbacks.
                            loadingCount ++;
                        }
                    });
                }
            }, delay);
        }
    }


    /**
     * Creates the runnable only once, so every caller posts and removes the same instance.
     */
    private void initPreloadTask() {
        if (preloadTask == null) {
            preloadTask = new Runnable() {
                @Override
                public void run() {
                    fillUp(UPAdsSdk.getContext());
                }
            };
        }
    }

    /**
     * True only for a SceneAdConfig whose scene is "boot"; fillUp and preload use it to skip
     * staggering.
     */
    private boolean isBootScene(){
        if(configItem!=null && configItem instanceof SceneAdConfig){
            return ((SceneAdConfig) configItem).getScene().equals("boot");
        }
        return false;
    }


    /**
     * After a show, on the work thread: removes the adapter from LoadManager by ad key so peek
     * won't return it again, and drops its request id from both auction lists so the server order
     * no longer points at it.
     */
    @Override
    public void doAfterAdapterShowed(final AdAdapter adapter, final String requestId) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                //移出LoadManager
                if (adapter != null && adapter.getAdInfo() != null && adapter.getAdInfo().getAdKey() != null) {
                    LoadManager.getInstance().removeLoadedAdapter(adapter.getAdInfo().getAdKey());
                }
                //移除缓存的adapter的requestId
                if (adapter != null && !TextUtils.isEmpty(requestId)) {
                    if (!auctionSuccessIds.isEmpty()) {
                        auctionSuccessIds.remove(requestId);
                    }
                    if (!serverRequestIds.isEmpty()) {
                        serverRequestIds.remove(requestId);
                    }
                }
            }
        });
    }

    /**
     * Platform names of config entries whose loaded adapter is ready; the set holds each name once
     * even when several entries share a platform.
     */
    @Override
    public HashSet getReadyAffNames() {
        ArrayList<AdInfo> affInfoList = configItem.getAffInfoList();
        HashSet<String> readyNames = new HashSet<>();
        for (AdInfo _affInfo : affInfoList) {
            AdAdapter loadedAdapter = adapterLoader.getLoadedAdapter(_affInfo.getAdKey());
            if (loadedAdapter != null && loadedAdapter.isReady()) {
                readyNames.add(_affInfo.platformName);
            }
        }
        return readyNames;
    }

    /**
     * Cancels any pending preloadTask and posts it again with no delay.
     */
    @Override
    public void load(final Context context) {
        AdLogger.info("ParallelRequestStrategy load is called: " + configItem.getName());

        if (preloadTask == null) {
            initPreloadTask();
        }

        Helper.removeOnWorkThread(preloadTask);
        Helper.runOnWorkThread(preloadTask);
    }

    /**
     * Tries three selection tiers in order and marks the winner with peek type 1, 2 or 3; adapters
     * found not ready along the way are removed from the loaded map. An exception inside a tier
     * resets the choice and moves on to the next tier.
     */
    @Override
    public AdAdapter peek(Context context, String platformName, boolean isShow) {
        AdLogger.info(configItem.getName() + ": ParallelRequestStrategy peek platform: " + platformName);
        if (adapterLoader == null) {
            adapterLoader = LoadManager.getInstance();
        }
        Map<String, AdAdapter> loadedAdapters = adapterLoader.getLoadedAdapters();
        AdAdapter targetAdapter = null;
        try {
            //加载池是否为空
            if (loadedAdapters == null || loadedAdapters.isEmpty()) {
                return targetAdapter;
            }

            try {
                boolean useAuctionLogic = ((configItem.getAdType().equals(AdType.REWARDVIDEO) && OnlineConfig.getInstance().rewardVideoAuctionEnabled && OnlineConfig.getInstance().rewardVideoAuctionActive)
                        || (configItem.getAdType().equals(AdType.INTERSTITIAL) && OnlineConfig.getInstance().interstitialAuctionEnabled && OnlineConfig.getInstance().interstitialAuctionActive));
                AdLogger.info(configItem.getName() + " peek, auctionOpen is " + useAuctionLogic + ", mServerReqIds.size is " + serverRequestIds.size());
                //根据是否开启callAuction来选择是否按服务端排序结果展示
                if (useAuctionLogic && !serverRequestIds.isEmpty() && serverRequestIds.size() > 1) {
                    //服务端分发了requestId
                    AdLogger.info(configItem.getName() + " peek, 根据call_auction结果排序开始");
                    //复制列表，避免并发修改
                    ArrayList<String> serverReqIdsCopy = new ArrayList<>(serverRequestIds);
                    // Example: with order [X,Y], if X's adapter is not ready it is removed and X
                    // is dropped from both lists, then Y is checked.
                    for (String reqId : serverReqIdsCopy) {
                        if (targetAdapter == null) {
                            for (String key : loadedAdapters.keySet()) {
                                AdAdapter loadedAdapter = loadedAdapters.get(key);
                                if (loadedAdapter != null && loadedAdapter.getRequestId().equals(reqId)) {
                                    //根据requestId选取缓存中的adapter
                                    if (loadedAdapter.isReady()) {
                                        loadedAdapter.restoreForPreload();
                                        targetAdapter = loadedAdapter;
                                    } else {
                                        // Removes the entry from the map returned by
                                        // getLoadedAdapters, so later tiers in this call skip it
                                        // as well.
                                        loadedAdapters.remove(key);
                                    }
                                    break;
                                }
                            }
                        }

                        //缓存中没有此requestId可用的adapter时，移除此requestId
                        if (targetAdapter == null) {
                            if (!auctionSuccessIds.isEmpty()) {
                                auctionSuccessIds.remove(reqId);
                            }
                            if (!serverRequestIds.isEmpty()) {
                                serverRequestIds.remove(reqId);
                            }
                        }
                    }
                    if (targetAdapter != null) {
                        targetAdapter.setPeekType(1);
                        AdLogger.info(configItem.getName() + " peek, 根据call_auction结果排序成功");
                    }
                }
            } catch (Throwable throwable) {
                targetAdapter = null;
            }

            //获取不到服务端排序的广告时，按show_order配置选取
            try {
                // Runs only when the caller names a platform; that platform's entries are tried in
                // config order.
                if (targetAdapter == null && platformName != null) {
                    AdLogger.info(configItem.getName() + " peek, 根据show_order配置排序开始");
                    ArrayList<AdInfo> tempAffInfos = new ArrayList<>();
                    if (affInfoList != null) {
                        //防止ConcurrentModificationException
                        ArrayList<AdInfo> _affInfoList = new ArrayList<>(affInfoList);
                        if (_affInfoList != null && !_affInfoList.isEmpty()) {
                            for (AdInfo _affInfo : _affInfoList) {
                                if (_affInfo.platformName.equals(platformName)) {
                                    tempAffInfos.add(_affInfo);
                                }
                            }
                        }
                    }

                    if (!tempAffInfos.isEmpty()) {
                        // The first ready adapter wins; each entry tried before it, loaded or not,
                        // is removed from the map.
                        for (AdInfo _affInfo : tempAffInfos) {
                            final String key = _affInfo.getAdKey();
                            AdAdapter loadedAdapter = loadedAdapters.get(key);
                            if (loadedAdapter != null && loadedAdapter.isReady()) {
                                targetAdapter = loadedAdapter;
                                loadedAdapter.restoreForPreload();
                                break;
                            }
                            loadedAdapters.remove(key);
                        }
                    }
                    if (targetAdapter != null) {
                        targetAdapter.setPeekType(2);
                        AdLogger.info(configItem.getName() + " peek, 根据show_order配置排序成功");
                    }
                }
            } catch (Throwable throwable) {
                targetAdapter = null;
            }

            //前面均未选出时，按照配置的affinfos顺序选取
            try {
                // Last tier takes any ready adapter in config order; keys with no loaded adapter
                // are skipped without removal.
                if (targetAdapter == null && affInfoList != null) {
                    AdLogger.info(configItem.getName() + " peek, 根据affinfo_list配置排序开始");
                    //复制列表，避免并发修改
                    ArrayList<AdInfo> affInfoListCopy = new ArrayList<>(affInfoList);
                    for (AdInfo affInfo : affInfoListCopy) {
                        String key = affInfo.getAdKey();
                        AdAdapter loadedAdapter = loadedAdapters.get(key);
                        if (loadedAdapter != null) {
                            if (loadedAdapter.isReady()) {
                                targetAdapter = loadedAdapter;
                                loadedAdapter.restoreForPreload();
                                break;
                            } else {
                                loadedAdapters.remove(key);
                                continue;
                            }
                        }
                    }

                    if (targetAdapter != null) {
                        targetAdapter.setPeekType(3);
                        AdLogger.info(configItem.getName() + "peek, 根据affinfo_list配置排序成功");
                    }

                }
            } catch (Throwable throwable) {
                targetAdapter = null;
            }
        } catch (Throwable throwable) {
            // Only errors outside the tier blocks reach here, such as reading the loaded map; the
            // method then returns what was chosen so far.
            AdLogger.error(throwable.getMessage());
            TrackingHelper.build().error(configItem.getName() + ": ParallelRequestStrategy peek: " + throwable.getMessage());
        } finally {
            // A showing peek refills at once by posting preloadTask again without delay.
            if (isShow) {
                if (preloadTask == null) {
                    initPreloadTask();
                }
                Helper.removeOnWorkThread(preloadTask);
                Helper.runOnWorkThread(preloadTask);
            }
        }

        return targetAdapter;
    }

    /**
     * Delay is the type's init delay minus time already passed since SDK init, floored at 0, plus
     * the config's load delay. Example: 5000 ms init delay, 2000 ms passed and 1000 ms load delay
     * give 4000 ms.
     */
    @Override
    public void preload(Context context) {
        AdLogger.info("ParallelRequestStrategy preload is called: " + configItem.getName());

        long diff = System.currentTimeMillis() - UPAdsSdk.getInitTimestamp();
        //每个展示位的配置，均可根据页面的重要性进行动态配置
        long delay = Math.max(SettingsManager.getInstance().getInitDelay(configItem.getAdType()) - diff, 0) + configItem.getLoadDelay();
        AdLogger.info(configItem.getName() + ": 根据延迟配置，" + delay + "ms后开始预加载");

        if(preloadTask==null){
            initPreloadTask();
        }

        //广告加载错峰，启动点位除外
        if(OnlineConfig.getInstance().staggeredLoadEnabled && !isBootScene()){
            Helper.removeOnWorkThread(preloadTask);
            // With staggering, a random 0 to 599 ms is added when the delay is below 1, otherwise
            // 0 to 299 ms, so configs preloading at once spread out.
            int ms = delay < 1 ? 600 : 300;
            long randomDelay = new Random().nextInt(ms);

            AdLogger.info("xxxx ===: R "+randomDelay+",D "+delay);
            Helper.runOnWorkThread(preloadTask, randomDelay + delay);
        }else {
            Helper.removeOnWorkThread(preloadTask);
            Helper.runOnWorkThread(preloadTask, delay);
        }

    }

    /**
     * Compares by identity, so only a different config object rebuilds the queues; retryCounts and
     * the auction id lists are kept.
     */
    @Override
    public void setConfigItem(BaseAdConfig configItem) {
        if (this.configItem != configItem) {
            this.configItem = configItem;

            // Clearing the config resets the limit and queues and cancels any pending fill.
            if (this.configItem == null) {
                this.parallelLimit = 0;
                if (affInfoList != null) {
                    affInfoList.clear();
                }
                loadQueue.clear();
                waitQueue.clear();

                if (preloadTask != null) {
                    Helper.removeOnWorkThread(preloadTask);
                }
            } else {
                this.parallelLimit = this.configItem.getParallelCount();
                this.affInfoList = this.configItem.getAffInfoList();

                loadQueue.clear();
                waitQueue.clear();

                if (affInfoList != null) {
                    // Example: parallel count 2 with [A,B,C] gives loadQueue [A,B] and waitQueue
                    // [C]; a negative count loads all three, and 0 leaves both queues empty.
                    if (this.parallelLimit < 0) {
                        loadQueue.addAll(affInfoList);
                    } else if (this.parallelLimit != 0) {
                        for (int i = 0; i < affInfoList.size(); i++) {
                            if (i < this.parallelLimit) {
                                loadQueue.add(affInfoList.get(i));
                            } else {
                                waitQueue.add(affInfoList.get(i));
                            }
                        }
                    }
                }
            }
        }
    }
}
