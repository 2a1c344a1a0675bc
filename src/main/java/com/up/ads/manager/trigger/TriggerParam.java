/*
 * Decides whether an ad may show and which platform to use, from a delay after SDK init, a number
 * of attempts to skip and a daily cap. Daily show counts are stored through SpHelper under a key
 * that carries the day number, while the skip counter lives only in memory. recordShown resets the
 * skip counter and raises the stored count, and getPlatform picks a platform by the next show's
 * ordinal.
 */
package com.up.ads.manager.trigger;

import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.SpHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriggerParam {
    private long showTime;
    /**
     * Number of canShow calls that return false before one passes; 0 or less turns this rule off.
     */
    private int interval;
    private int tryCount;
    private String key;
    /**
     * Daily cap; 0 or less means no cap.
     */
    private int dailyShowTimes;
    private int showCount;
    /**
     * Keys are show ordinals as strings, "1" for the first show of the day.
     */
    private Map<String, String> platforms = new ConcurrentHashMap<String, String>();
    private Map<String, String> altPlatforms = new ConcurrentHashMap<String, String>();

    public TriggerParam(String key) {
        this.key = key;
    }

    // 按天区分的已展示次数存储键
    private String getDailyKey() {
        // The day number counts whole days since the epoch in UTC, so counts switch to a fresh key
        // at UTC midnight.
        return key + "_shown_" + System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void addPlatform(String count, String platform) {
        platforms.put(count, platform);
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    public void addAltPlatform(String count, String platform) {
        altPlatforms.put(count, platform);
    }

    public boolean canShow() {
        // 首先判断是否已经过了初始化后的延迟展示时间
        if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < getShowTime()) {
            AdLogger.debug("TriggerParam showTime < " + showTime + "，没有达到延迟展示时间，return false");
            return false;
        }

        // 判断间隔次数
        if (interval > 0) {
            AdLogger.debug("TriggerParam mTryCount is " + (tryCount + 1) + " mIntervalTime is " + interval);
            // With interval 2, the first two calls raise tryCount and return false, and the third
            // passes; tryCount stays at 2 until recordShown resets it, so later calls also pass.
            if (tryCount < interval) {
                AdLogger.debug("TriggerParam 没有达到间隔次数，return false");
                tryCount++;
                return false;
            }
        }

        // 判断每日最大次数
        if (dailyShowTimes > 0) {
            showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyKey());
            AdLogger.debug("TriggerParam mShowCount is " + (showCount + 1) + " mDailyShowTimes is " + dailyShowTimes);
            // With a cap of 3, stored counts 0 to 2 pass and 3 or more fail.
            if (dailyShowTimes == 0 || showCount < dailyShowTimes) {
                return true;
            } else {
                AdLogger.debug("TriggerParam 超过每日最大显示次数，return false");
                return false;
            }
        }

        return true;
    }

    public void recordShown() {
        tryCount = 0;
        // Adds one to showCount as last read by canShow, getPlatform or getAltPlatform, and stores
        // it under today's key.
        showCount = showCount + 1;
        SpHelper.putInt(UPAdsSdk.getContext(), getDailyKey(), showCount);
    }

    public String getPlatform() {
        showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyKey());
        AdLogger.debug("TriggerParam mShowCount is " + (showCount + 1));
        // With 2 shows stored today this reads key "3"; it returns null if no platform was added
        // for that ordinal.
        String result = platforms.get("" + (showCount + 1));
        AdLogger.debug("TriggerParam platform is " + result);
        return result;
    }

    public String getAltPlatform() {
        showCount = SpHelper.getInt(UPAdsSdk.getContext(), getDailyKey());
        AdLogger.debug("TriggerParam mShowCount is " + (showCount + 1));
        String result = altPlatforms.get("" + (showCount + 1));
        AdLogger.debug("TriggerParam platform is " + result);
        return result;
    }
}
