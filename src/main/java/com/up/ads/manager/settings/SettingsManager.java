/*
 * Singleton holding load timing settings with built-in defaults. update overlays values from a
 * settings JSON object and leaves any missing key at its current value.
 */
package com.up.ads.manager.settings;

import com.up.ads.adapter.common.AdType;

import org.json.JSONArray;
import org.json.JSONObject;

// 在线配置 "settings" 中的全局加载参数
public class SettingsManager {
    private static SettingsManager instance = new SettingsManager();

    private long auctionDelay = 2000L;
    private int maxRetryCount = 3;
    /**
     * Retry backoffs in ms. Never empty, since update only replaces it with a non-empty array.
     */
    private long[] retryDelays = {10000L, 30000L, 60000L};
    private JSONObject initDelays = new JSONObject();
    private JSONObject loadDelays = new JSONObject();
    private boolean statusReportEnabled;

    public static SettingsManager getInstance() {
        return instance;
    }

    public void update(JSONObject settings) {
        if (settings == null) {
            return;
        }
        auctionDelay = settings.optLong("auctionDelay", auctionDelay);
        maxRetryCount = settings.optInt("maxRetryCount", maxRetryCount);
        JSONArray delays = settings.optJSONArray("retryDelays");
        if (delays != null && delays.length() > 0) {
            long[] values = new long[delays.length()];
            for (int i = 0; i < values.length; i++) {
                // Entries that are not numbers become 0.
                values[i] = delays.optLong(i);
            }
            retryDelays = values;
        }
        JSONObject init = settings.optJSONObject("initDelay");
        if (init != null) {
            initDelays = init;
        }
        JSONObject load = settings.optJSONObject("loadDelay");
        if (load != null) {
            loadDelays = load;
        }
        statusReportEnabled = settings.optBoolean("statusReport", statusReportEnabled);
    }

    public long getAuctionDelay() {
        return auctionDelay;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    // retryCount从0开始，超出配置时沿用最后一个值
    public long getRetryDelay(int retryCount) {
        // With the defaults, retryCount 0 gives 10000. retryCount 5 gives index min(5, 2) = 2, so
        // 60000.
        return retryDelays[Math.min(retryCount, retryDelays.length - 1)];
    }

    public long getInitDelay(AdType adType) {
        // Keyed by the ad type's string form; 0 when that type is absent.
        return initDelays.optLong(adType.toString(), 0L);
    }

    // 横幅广告首次加载前的延迟
    public long getLoadDelay(AdType adType) {
        return loadDelays.optLong(adType.toString(), 0L);
    }

    public boolean isStatusReportEnabled() {
        return statusReportEnabled;
    }
}
