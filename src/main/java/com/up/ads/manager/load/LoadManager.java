/*
 * Keeps one shared registry of ad adapters per ad key and drives their loading. putAdToLoad
 * registers the caller's LoadCallback, then serves a valid adapter from the loaded, loading or
 * cached maps, or creates one through AdapterFactory and starts its load. cachedAdapters keeps
 * every adapter created, loadingAdapters holds those with a load in progress, and loadedAdapters
 * holds those that succeeded; getLoadedAdapter and removeStaleAdapters evict entries. All
 * callbacks for a key are notified together: 150 ms after the adapter reports success or failure,
 * or by a one-minute timeout if it never reports.
 */
package com.up.ads.manager.load;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.rewardvideo.BaseRewardVideoAdapter;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.common.AdapterFactory;
import com.up.ads.dynamic.DynamicKeyManager;
import com.up.ads.manager.config.BaseAdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.reporter.AdReporter;
import com.up.ads.reporter.Reporter;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoadManager {
    private static LoadManager instance;
    private Map<String, AdAdapter> loadedAdapters = new ConcurrentHashMap<String, AdAdapter>();
    /**
     * An entry here stops a second request for the same key from starting another load, and the
     * timeout task acts only while the key is still present.
     */
    private Map<String, AdAdapter> loadingAdapters = new ConcurrentHashMap<String, AdAdapter>();
    /**
     * Every adapter made by the factory, reused for later loads of the same key; this class never
     * removes entries.
     */
    private Map<String, AdAdapter> cachedAdapters = new ConcurrentHashMap<String, AdAdapter>();
    /**
     * The latest AdInfo passed to putAdToLoad for each key; callbacks receive this value, not the
     * AdInfo of the request that started the load.
     */
    private Map<String, AdInfo> adRequests = new ConcurrentHashMap<String, AdInfo>();
    /**
     * Used as a set, with empty-string values, to mark keys whose latest load failed.
     */
    private Map<String, String> failedKeys = new ConcurrentHashMap<String, String>();
    private Map<String, CopyOnWriteArrayList<LoadCallback>> callbacks = new ConcurrentHashMap<String, CopyOnWriteArrayList<LoadCallback>>();

    /**
     * The second null check inside the lock means two threads that pass the first check together
     * create only one instance.
     */
    public static LoadManager getInstance() {
        if (instance == null) {
            synchronized (LoadManager.class) {
                if (instance == null) {
                    instance = new LoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * For example, a reward video config with type "LOAD" gives "_NEW_RDA_LOAD". Any other ad
     * type, or an exception from the config, gives an empty string.
     */
    private String getLogKey(BaseAdConfig config, String type) {
        try {
            if (config.getAdType() == AdType.INTERSTITIAL) {
                return "_NEW_IL_" + type;
            } else if (config.getAdType() == AdType.REWARDVIDEO) {
                return "_NEW_RDA_" + type;
            } else if (config.getAdType() == AdType.EXIT) {
                return "_NEW_ETA_" + type;
            }
        } catch (Throwable e) {
            AdLogger.error(e.getMessage());
            TrackingHelper.build().error("LoadManager getLogKey: " + e.getMessage());
        }
        return "";
    }

    /**
     * An equal callback already in the list is not added again, so it is notified once per load; a
     * missing or empty list is replaced with a new one.
     */
    private void addCallback(String adKey, LoadCallback callback) {
        CopyOnWriteArrayList<LoadCallback> callbackList = callbacks.get(adKey);
        if (callbackList == null || callbackList.isEmpty()) {
            callbackList = new CopyOnWriteArrayList<LoadCallback>();
        }
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
        callbacks.put(adKey, callbackList);
    }

    /**
     * Posts the task to run on the work thread one minute later and returns it, so the load
     * callbacks can cancel it. The task does nothing if the key has already left loadingAdapters
     * because the load ended or removeStaleAdapters dropped it.
     */
    private Runnable scheduleTimeout(final String adKey) {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (loadingAdapters.containsKey(adKey)) {
                    loadingAdapters.remove(adKey);
                    CopyOnWriteArrayList<LoadCallback> callbackList = callbacks.get(adKey);
                    if (callbackList != null && !callbackList.isEmpty()) {
                        // If the key is in loadedAdapters by then, listeners get onLoaded;
                        // otherwise each gets onError with "adapter load time out".
                        if (loadedAdapters.containsKey(adKey)) {
                            for (LoadCallback callback : callbackList) {
                                callback.onLoaded(adRequests.get(adKey));
                            }
                        } else {
                            AdLogger.debug("LoadManager " + adKey + " removeLoading timeout");
                            for (LoadCallback callback : callbackList) {
                                callback.onError(adRequests.get(adKey), "adapter load time out");
                            }
                        }
                    }
                }
            }
        };
        Helper.runOnWorkThread(timeout, DateUtils.MINUTE_IN_MILLIS);
        return timeout;
    }

    /**
     * Returns null when no adapter is loaded for the key or when the stored one is no longer
     * valid; an invalid adapter is removed, so later lookups skip it.
     */
    public AdAdapter getLoadedAdapter(String adKey) {
        AdAdapter adapter = loadedAdapters.get(adKey);
        if (adapter != null && !adapter.isValid()) {
            loadedAdapters.remove(adKey);
            adapter = null;
        }
        return adapter;
    }

    /**
     * Checks in a fixed order: a valid loaded adapter, then a loading one, then a cached one, and
     * only then a fresh load. Each match calls loadCallback.onLoaded at once and returns, and no
     * new load starts while the key is in loadingAdapters.
     */
    public void putAdToLoad(final Context context, final BaseAdConfig config, final AdInfo adInfo, LoadCallback loadCallback) {
        try {
            final String adKey = adInfo.getAdKey();
            // The callback is registered before any branch returns, so a request that finds the
            // key already loading is still notified when that load ends.
            addCallback(adKey, loadCallback);

            adRequests.put(adKey, adInfo);

            AdAdapter tempAdapter;
            synchronized (loadedAdapters) {
                if (loadedAdapters.containsKey(adKey)) {
                    tempAdapter = loadedAdapters.get(adKey);
                    // A valid loaded adapter is reused directly, and a reward video adapter is
                    // marked as reused first; an invalid entry is dropped and the search goes on.
                    if (tempAdapter != null && tempAdapter.isValid()) {
                        if (tempAdapter instanceof BaseRewardVideoAdapter) {
                            ((BaseRewardVideoAdapter) tempAdapter).markReused();
                        }
                        loadCallback.onLoaded(adInfo);
                        if (Reporter.isEnabled()) {
                            AdReporter.reportLoaded(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, adKey + " is exist in loaded adapter list, it is valid.", tempAdapter.getRequestId());
                        }
                        AdLogger.info("LoadManager " + adKey + ": 此联盟在loaded队列中, return");
                        return;
                    } else {
                        loadedAdapters.remove(adKey);
                    }
                }
            }

            synchronized (loadingAdapters) {
                if (loadingAdapters.containsKey(adKey)) {
                    tempAdapter = loadingAdapters.get(adKey);
                    // A loading adapter that already reports valid is treated as finished and
                    // moved from loadingAdapters to loadedAdapters without waiting for its own
                    // callback.
                    if (tempAdapter != null && tempAdapter.isValid()) {
                        tempAdapter.markLoaded();
                        loadedAdapters.put(adKey, tempAdapter);
                        loadingAdapters.remove(adKey);
                        if (tempAdapter instanceof BaseRewardVideoAdapter) {
                            ((BaseRewardVideoAdapter) tempAdapter).markReused();
                        }
                        loadCallback.onLoaded(adInfo);
                        if (Reporter.isEnabled()) {
                            AdReporter.reportLoaded(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, adKey + " is exist in loaded adapter list, it is valid.", tempAdapter.getRequestId());
                        }
                        return;
                    } else {
                        // A load is still running, so this request only returns; the callback
                        // registered above gets that load's result or the timeout.
                        AdLogger.info("LoadManager " + adKey + ": 此联盟在loading队列中, return");
                        if (Reporter.isEnabled()) {
                            AdReporter.reportLoading(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, adKey + " is exist in loading adapter list, don't load again. " + "mLoadingAds size:" + loadingAdapters.size(), tempAdapter.getRequestId());
                        }
                        return;
                    }
                }
            }

            // A valid cached adapter is promoted without a new load. If it exists but is invalid,
            // tempAdapter stays set, so the factory is skipped below and the same adapter object
            // is loaded again.
            synchronized (cachedAdapters) {
                if (cachedAdapters.containsKey(adKey)) {
                    tempAdapter = cachedAdapters.get(adKey);
                } else {
                    tempAdapter = null;
                }
                if (tempAdapter != null && tempAdapter.isValid()) {
                    tempAdapter.markLoaded();
                    loadedAdapters.put(adKey, tempAdapter);
                    loadingAdapters.remove(adKey);
                    loadCallback.onLoaded(adInfo);
                    if (Reporter.isEnabled()) {
                        AdReporter.reportLoaded(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, adKey + " is exist in cached adapter list, so got it soon.", tempAdapter.getRequestId());
                    }
                    return;
                }
            }

            if (tempAdapter == null) {
                // Creation uses UPAdsSdk.getContext(), not the context passed in. A null from the
                // factory fails the request at once, and nothing is cached or marked as loading.
                tempAdapter = AdapterFactory.getFactory(config.getAdType()).createAdapter(UPAdsSdk.getContext(), adInfo.platformName);
                if (tempAdapter != null) {
                    cachedAdapters.put(adInfo.getAdKey(), tempAdapter);
                } else {
                    AdLogger.logError("LoadManager AdapterFactory return null with: " + adInfo.platformName, null);
                    loadCallback.onError(adInfo, "adapter_factory_return_null");
                    if (Reporter.isEnabled()) {
                        AdReporter.reportError(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "adapter_factory_return_null, maybe context:" + UPAdsSdk.getContext(), "");
                    }
                    return;
                }
            }
            tempAdapter.setAdInfo(adInfo);
            // The adapter is put in loadingAdapters before load() runs, so requests for this key
            // that arrive during the load take the loading branch above.
            loadingAdapters.put(adKey, tempAdapter);
            final Runnable timeout = scheduleTimeout(adKey);

            AdLogger.debug("LoadManager " + adKey + ": load开始");

            // Tracking failures are swallowed, so they cannot stop the load below; the dynamic key
            // is added only when it is not empty.
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("__aff_info", URLEncoder.encode(adInfo.displayName, "UTF-8"));
                params.put("__ad_id", config.getAdId());
                String dynamicKey = DynamicKeyManager.getInstance().getDynamicKey(context.getApplicationContext());
                if (!TextUtils.isEmpty(dynamicKey)) {
                    params.put("__dynamic_key", dynamicKey);
                }
                TrackingHelper.build().setKey(getLogKey(config, "LOAD")).addParams(params).log();
            } catch (Throwable e) {

            }

            if (Reporter.isEnabled()) {
                AdReporter.reportLoading(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "begin to load ad, the mLoadingAds size:" + loadingAdapters.size(), tempAdapter.getRequestId());
            }

            // The adapter reports back with its own key string, and the handlers look up
            // callbacks, adRequests and cachedAdapters by that key, while failedKeys uses adKey
            // from this request.
            tempAdapter.load(new LoadCallback<String>() {
                @Override
                public void onLoaded(final String key) {
                    AdLogger.debug("LoadManager LoadCallback: " + key + " onLoaded，加载成功");
                    // Removing the loading entry and cancelling the timeout first keeps the
                    // timeout from also notifying listeners for this load.
                    loadingAdapters.remove(key);
                    Helper.removeOnWorkThread(timeout);
                    // If cachedAdapters has no adapter under the reported key, nothing is marked
                    // as loaded and no listener is notified.
                    final AdAdapter adapter = cachedAdapters.get(key);
                    if (adapter != null) {
                        adapter.markLoaded();
                        adapter.setLoadedTime(System.currentTimeMillis());
                    }
                    if (adapter != null) {
                        loadedAdapters.put(key, adapter);

                        // Clearing the failure mark lets the next failure for this key log LOADNOK
                        // again.
                        failedKeys.remove(adKey);

                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("__aff_info", URLEncoder.encode(adInfo.displayName, "UTF-8"));
                            params.put("__ad_id", config.getAdId());
                            params.put("__req_id", adapter.getRequestId());

                            if (config.getAdType() == AdType.REWARDVIDEO && adapter instanceof BaseRewardVideoAdapter) {
                                long loadTime = ((BaseRewardVideoAdapter) adapter).getLoadCostTime();
                                AdLogger.debug("LoadCallback: " + adKey + " loadCostTimeMills is " + loadTime);
                                params.put("__load_time", "" + loadTime);
                            }

                            TrackingHelper.build().setKey(getLogKey(config, "LOADOK")).addParams(params).log();
                        } catch (Throwable e) {
                        }

                        if (Reporter.isEnabled()) {
                            AdReporter.reportLoaded(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "load success, callback.onLoaded() will runOnWorkThread after 150 ms.", adapter.getRequestId());
                        }

                        // After 150 ms on the work thread, each listener gets the latest AdInfo
                        // for the key. An exception from a listener is caught, logged and
                        // reported, and the remaining listeners are not called.
                        Helper.runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CopyOnWriteArrayList<LoadCallback> callbackList = callbacks.get(key);
                                    if (callbackList != null && !callbackList.isEmpty()) {
                                        for (LoadCallback callback : callbackList) {
                                            callback.onLoaded(adRequests.get(key));
                                        }
                                    }
                                } catch (Throwable e) {
                                    if (Reporter.isEnabled()) {
                                        AdReporter.reportError(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "after load success, callback.onLoaded() runOnWorkThread exception:" + e, null);
                                    }
                                    AdLogger.error(e.getMessage());
                                    TrackingHelper.build().error("LoadManager loadAd onLoaded: " + e.getMessage());
                                }

                            }
                        }, 150L);

                    }
                }

                @Override
                public void onError(final String key, final String message) {
                    AdLogger.debug("LoadManager LoadCallback: " + adKey + " onError，加载失败\n" + "message: " + message);
                    loadingAdapters.remove(key);
                    Helper.removeOnWorkThread(timeout);
                    try {
                        // LOADNOK is logged only for the first failure in a run: for the sequence
                        // failure, failure, success, failure it is logged on the first and fourth
                        // calls.
                        if (!failedKeys.containsKey(adKey)) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("__aff_info", URLEncoder.encode(adInfo.displayName, "UTF-8"));
                            params.put("__ad_id", config.getAdId());
                            TrackingHelper.build().setKey(getLogKey(config, "LOADNOK")).addParams(params).log();
                        }
                        failedKeys.put(adKey, "");
                    } catch (Throwable e) {
                    }

                    if (Reporter.isEnabled()) {
                        AdReporter.reportError(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "load fail, message: " + message + ", callback.onError() will runOnWorkThread after 150 ms.", null);
                    }

                    // Failure notification works the same way: after 150 ms each listener for the
                    // key gets onError with the adapter's message.
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<LoadCallback> callbackList = callbacks.get(key);
                                if (callbackList != null && !callbackList.isEmpty()) {
                                    for (LoadCallback callback : callbackList) {
                                        callback.onError(adRequests.get(key), message);
                                    }
                                }
                            } catch (Throwable e) {
                                if (Reporter.isEnabled()) {
                                    AdReporter.reportError(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "after load fail, callback.onError() runOnWorkThread exception:" + e, null);
                                }
                                AdLogger.error(e.getMessage());
                                TrackingHelper.build().error("LoadManager loadAd onError: " + e.getMessage());
                            }

                        }
                    }, 150L);

                }
            });
        } catch (Throwable e) {
            // Exceptions in the request path are logged and reported only; the callback registered
            // for this request is not called from here.
            if (Reporter.isEnabled()) {
                AdReporter.reportError(config.getAdType() == AdType.REWARDVIDEO, config.getAdId(), adInfo.displayName, "putAdToLoad() has an exception:" + e, null);
            }
            AdLogger.info("LoadManager loadAd catched: " + e.getMessage());
        }
    }

    /**
     * Returns the live internal map, so a caller's changes alter what this manager sees.
     */
    public Map<String, AdAdapter> getLoadedAdapters() {
        return loadedAdapters;
    }

    public void removeLoadedAdapter(String adKey) {
        loadedAdapters.remove(adKey);
    }

    /**
     * Drops loading and loaded entries for ad infos that are in the previous online config but not
     * in the current one; cachedAdapters is left as it is.
     */
    public void removeStaleAdapters() {
        ArrayList<AdInfo> previousList = OnlineConfig.getInstance().getPreviousAffInfos();
        AdLogger.debug("LoadManager previousList.size is " + previousList.size());
        ArrayList<AdInfo> currentList = OnlineConfig.getInstance().getCurrentAffInfos();
        AdLogger.debug("LoadManager currentList.size is " + currentList.size());
        // removeAll compares by equals: previous {A, B, C} and current {B, C, D} leave {A} to
        // remove.
        previousList.removeAll(currentList);
        AdLogger.debug("LoadManager affinfo remove count is " + previousList.size());

        for (AdInfo affInfo : previousList) {
            if (loadingAdapters != null && !loadingAdapters.isEmpty()) {
                loadingAdapters.remove(affInfo.getAdKey());
            }
            if (loadedAdapters != null && !loadedAdapters.isEmpty()) {
                loadedAdapters.remove(affInfo.getAdKey());
            }
        }
    }
}
