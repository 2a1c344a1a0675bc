/*
 * Keeps the SDK's online configuration: global switches in public fields and a map from placement
 * key to a parsed BaseAdConfig. Only the first init call acts. It parses the cached copy in the
 * app's files directory, then requests the server copy on a worker thread. A successful response
 * replaces the parsed state, rewrites the cache, prunes stale adapters and notifies waiting banner
 * listeners. A connectivity receiver forwards each change to the network listeners and retries the
 * server load until one succeeds. parse builds a whole new map and swaps it in, keeping the
 * earlier network list as the previous one.
 */
package com.up.ads.manager.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.dynamic.DynamicKeyManager;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.wrapper.banner.BannerAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在线配置：先读本地缓存，再从服务端 UPADS_SERVER_URL + CONFIG_PATH 拉取最新配置。
 */
public class OnlineConfig {
    public static final String CONFIG_PATH = "/upads/config.json";
    private static final String CACHE_FILE = "up_online_config.json";

    /**
     * Created when the class loads, so getInstance needs no lock and never returns null.
     */
    private static OnlineConfig instance = new OnlineConfig();

    /**
     * Static, unlike the other switches, but parse still overwrites it from each config.
     */
    public static boolean useLocalDefault;

    public boolean autoPreload;
    public boolean forcePreload;
    public boolean staggeredLoadEnabled;
    public boolean rewardVideoAuctionEnabled;
    public boolean rewardVideoAuctionActive;
    public boolean interstitialAuctionEnabled;
    public boolean interstitialAuctionActive;

    private Context context;
    /**
     * Set only after a server response parses, and read on the receiver's thread; until it is set,
     * each connected broadcast starts another server load.
     */
    private volatile boolean serverConfigLoaded;
    /**
     * parse replaces the whole map after filling it, rather than editing it in place.
     */
    private Map<String, BaseAdConfig> configs = new ConcurrentHashMap<String, BaseAdConfig>();
    /**
     * Network entries from the config parsed before the current one; both lists are swapped inside
     * synchronized parse and copied out by synchronized getters.
     */
    private ArrayList<AdInfo> previousAffInfos = new ArrayList<AdInfo>();
    private ArrayList<AdInfo> currentAffInfos = new ArrayList<AdInfo>();
    private CopyOnWriteArrayList<INetworkListener> networkListeners = new CopyOnWriteArrayList<INetworkListener>();
    private CopyOnWriteArrayList<BannerAd.BannerConfigLoadListener> configLoadListeners = new CopyOnWriteArrayList<BannerAd.BannerConfigLoadListener>();

    public static OnlineConfig getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        // Later calls, even with another context, return here.
        if (context != null) {
            return;
        }
        // The application context is stored, so the singleton keeps no reference to the caller's
        // activity.
        context = ctx.getApplicationContext();
        // Each connectivity change reaches every network listener; while no server config has
        // loaded, a connected state also starts a server load.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected = com.up.channel.Util.isNetworkAvailable(c);
                boolean wifi = "wifi".equals(DeviceInfoHelper.getNetWorkType(c));
                for (INetworkListener listener : networkListeners) {
                    listener.onNetworkChanged(connected, wifi);
                }
                if (connected && !serverConfigLoaded) {
                    loadFromServer();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The cached copy is parsed first, so configs exist before the network answers. A bad
        // cache is only logged and stays until a server response overwrites it.
        File cache = new File(context.getFilesDir(), CACHE_FILE);
        if (cache.exists()) {
            try {
                parse(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
                AdLogger.info("OnlineConfig 使用本地缓存配置");
            } catch (Throwable e) {
                AdLogger.error("OnlineConfig cache: " + e.getMessage());
            }
        }
        // Requested even when the cache parsed, so the server copy can replace the cached one.
        loadFromServer();
    }

    private void loadFromServer() {
        final String url = Helper.getServerUrl(context);
        // Without a server URL nothing is requested and serverConfigLoaded stays false, so each
        // later connectivity change comes back here and logs the same warning.
        if (TextUtils.isEmpty(url)) {
            AdLogger.warn("OnlineConfig UPADS_SERVER_URL 未配置，不请求在线配置");
            return;
        }
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = Helper.httpRequest(url + CONFIG_PATH, null);
                    // parse runs before the cache write, so a response that fails to parse is
                    // neither applied nor cached, and the flag stays false.
                    parse(json);
                    serverConfigLoaded = true;
                    // If this write throws, the new config is already live and the flag already
                    // true, but the cache keeps its old contents and the steps below are skipped.
                    Files.write(new File(context.getFilesDir(), CACHE_FILE).toPath(), json.getBytes(StandardCharsets.UTF_8));
                    AdLogger.info("OnlineConfig 在线配置加载成功");
                    // Done after parse, so the new configs are already in place when LoadManager
                    // runs.
                    LoadManager.getInstance().removeStaleAdapters();
                    // 等待配置的横幅广告位，各通知一次
                    for (BannerAd.BannerConfigLoadListener listener : configLoadListeners) {
                        // Iteration walks a snapshot, and remove returns true for just one caller,
                        // so two overlapping loads cannot both notify the same single entry.
                        // Listeners added after this loop stay registered.
                        if (configLoadListeners.remove(listener)) {
                            listener.onConfigLoaded();
                        }
                    }
                } catch (Throwable e) {
                    AdLogger.error("OnlineConfig load: " + e);
                }
            }
        });
    }

    /**
     * Synchronized so a cache parse and a server parse, or a parse and the list getters, do not
     * interleave.
     */
    private synchronized void parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        // Each switch takes its value from the new JSON; a missing key becomes false rather than
        // keeping the earlier value.
        useLocalDefault = json.optBoolean("useLocalDefault");
        autoPreload = json.optBoolean("autoPreload");
        forcePreload = json.optBoolean("forcePreload");
        staggeredLoadEnabled = json.optBoolean("staggeredLoadEnabled");
        rewardVideoAuctionEnabled = json.optBoolean("rewardVideoAuctionEnabled");
        rewardVideoAuctionActive = json.optBoolean("rewardVideoAuctionActive");
        interstitialAuctionEnabled = json.optBoolean("interstitialAuctionEnabled");
        interstitialAuctionActive = json.optBoolean("interstitialAuctionActive");
        // With a null fallback, an absent dynamicKey passes null on.
        DynamicKeyManager.getInstance().setDynamicKey(json.optString("dynamicKey", null));
        SettingsManager.getInstance().update(json.optJSONObject("settings"));

        Map<String, BaseAdConfig> newConfigs = new ConcurrentHashMap<String, BaseAdConfig>();
        ArrayList<AdInfo> allInfos = new ArrayList<AdInfo>();
        JSONObject placements = json.optJSONObject("placements");
        // With no placements object, an empty iterator is used and the swap below installs an
        // empty map.
        Iterator<String> keys = placements == null ? new ArrayList<String>().iterator() : placements.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A placement that fails to parse throws out of parse before the swap, leaving configs
            // and both network lists unchanged, although the switches above already hold the new
            // values.
            BaseAdConfig config = parsePlacement(key, placements.getJSONObject(key));
            newConfigs.put(key, config);
            allInfos.addAll(config.affInfoList);
        }
        configs = newConfigs;
        // The current list becomes the previous one only on a successful parse: after a cache
        // parse and then a server parse, previous holds the cache's entries and current the
        // server's.
        previousAffInfos = currentAffInfos;
        currentAffInfos = allInfos;
    }

    // 键为 AdType + "_" + 展示位
    private BaseAdConfig parsePlacement(String key, JSONObject item) throws Exception {
        // The type is the text before the first underscore. "INTERSTITIAL_main" gives
        // AdType.INTERSTITIAL, and adId "main" when no adId field is present. A key with no
        // underscore throws StringIndexOutOfBoundsException, and an unknown prefix throws
        // IllegalArgumentException.
        AdType adType = AdType.valueOf(key.substring(0, key.indexOf('_')));
        BaseAdConfig config;
        // The scene check applies only to types not matched here, so a banner item with a scene
        // key is still a BannerConfig.
        if (adType == AdType.INTERSTITIAL || adType == AdType.EXIT) {
            AdConfig adConfig = new AdConfig();
            adConfig.showRemoveMsg = item.optBoolean("showRemoveMsg");
            adConfig.minDelay = item.optLong("minDelay");
            adConfig.maxDelay = item.optLong("maxDelay");
            config = adConfig;
        } else if (adType == AdType.BANNER || adType == AdType.RECTANGLE) {
            BannerConfig bannerConfig = new BannerConfig();
            bannerConfig.setInterval(item.optInt("interval"));
            config = bannerConfig;
        } else if (item.has("scene")) {
            SceneAdConfig sceneConfig = new SceneAdConfig();
            sceneConfig.scene = item.optString("scene");
            config = sceneConfig;
        } else {
            RewardVideoConfig rvConfig = new RewardVideoConfig();
            rvConfig.setDelay(item.optLong("delay"));
            // enabled defaults to true here, unlike the other booleans, which default to false
            // when missing.
            rvConfig.setEnabled(item.optBoolean("enabled", true));
            config = rvConfig;
        }
        config.name = key;
        config.adType = adType;
        config.adId = item.optString("adId", key.substring(key.indexOf('_') + 1));
        config.onlyWifi = item.optBoolean("onlyWifi");
        // A missing parallelCount keeps -1, matching the field's default.
        config.parallelCount = item.optInt("parallelCount", -1);
        config.loadDelay = item.optLong("loadDelay");
        // The JSON key showDelay fills ShowCondition.delayMs.
        config.showCondition.delayMs = item.optLong("showDelay");
        config.setCount(item.optInt("count"));

        JSONObject trigger = item.optJSONObject("trigger");
        if (trigger != null) {
            TriggerParam param = new TriggerParam(key);
            param.setShowTime(trigger.optLong("showTime"));
            param.setInterval(trigger.optInt("interval"));
            param.setDailyShowTimes(trigger.optInt("dailyShowTimes"));
            JSONObject platforms = trigger.optJSONObject("platforms");
            // A null iterator stands for an absent object and ends the loop at once; otherwise
            // each key and its string value go to addPlatform.
            for (Iterator<String> it = platforms == null ? null : platforms.keys(); it != null && it.hasNext(); ) {
                String count = it.next();
                param.addPlatform(count, platforms.getString(count));
            }
            JSONObject altPlatforms = trigger.optJSONObject("altPlatforms");
            for (Iterator<String> it = altPlatforms == null ? null : altPlatforms.keys(); it != null && it.hasNext(); ) {
                String count = it.next();
                param.addAltPlatform(count, altPlatforms.getString(count));
            }
            config.triggerParam = param;
        }

        JSONArray networks = item.optJSONArray("networks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            // Network entries keep their JSON array order; one entry that fails to parse fails the
            // whole placement.
            config.affInfoList.add(parseAdInfo(adType, networks.getJSONObject(i)));
        }
        return config;
    }

    // 联盟配置的键即 AdInfo 的字段名
    private AdInfo parseAdInfo(AdType adType, JSONObject item) throws Exception {
        AdInfo info = new AdInfo(adType);
        // enabled starts true, but an enabled key in the entry overrides it through the loop
        // below.
        info.enabled = true;
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Field field;
            try {
                // getField finds public fields only, inherited ones included; unknown keys are
                // logged and skipped.
                field = AdInfo.class.getField(name);
            } catch (NoSuchFieldException e) {
                AdLogger.warn("OnlineConfig unknown AdInfo field: " + name);
                continue;
            }
            Class<?> type = field.getType();
            // Only String, boolean, int and long fields are set, and fields of other types keep
            // their defaults. A value that cannot convert to the field's type throws and fails the
            // whole parse.
            if (type == String.class) {
                field.set(info, item.getString(name));
            } else if (type == boolean.class) {
                field.setBoolean(info, item.getBoolean(name));
            } else if (type == int.class) {
                field.setInt(info, item.getInt(name));
            } else if (type == long.class) {
                field.setLong(info, item.getLong(name));
            }
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseAdConfig> T getConfig(String key) {
        // The cast is unchecked: asking for the wrong subclass fails with ClassCastException at
        // the caller's assignment, and an unknown key gives null.
        return (T) configs.get(key);
    }

    /**
     * Copies are returned, so callers can change them without touching the lists that parse swaps.
     */
    public synchronized ArrayList<AdInfo> getPreviousAffInfos() {
        return new ArrayList<AdInfo>(previousAffInfos);
    }

    public synchronized ArrayList<AdInfo> getCurrentAffInfos() {
        return new ArrayList<AdInfo>(currentAffInfos);
    }

    public void addConfigLoadListener(BannerAd.BannerConfigLoadListener listener) {
        // Unlike addNetworkListener, no duplicate check is made.
        configLoadListeners.add(listener);
    }

    public void addNetworkListener(INetworkListener listener) {
        // Adding a listener that is already present does nothing.
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeNetworkListener(INetworkListener listener) {
        networkListeners.remove(listener);
    }
}
