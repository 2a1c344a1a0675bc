/*
 * Holds the settings shared by every placement. OnlineConfig, in the same package, writes the
 * package-private fields while parsing, and other code reads them through the getters. Subclasses
 * add fields for particular ad types.
 */
package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerParam;

import java.util.ArrayList;

// 展示位配置基类，由OnlineConfig解析生成
public class BaseAdConfig {
    String name;
    String adId;
    AdType adType;
    boolean onlyWifi;
    /**
     * -1 is the default when the config gives no parallelCount.
     */
    int parallelCount = -1;
    long loadDelay;
    TriggerParam triggerParam;
    /**
     * The reference is final but the list is not: OnlineConfig appends network entries during
     * parsing, and getAffInfoList hands out copies.
     */
    final ArrayList<AdInfo> affInfoList = new ArrayList<AdInfo>();
    final ShowCondition showCondition = new ShowCondition();
    private int count;

    public String getName() {
        return name;
    }

    public String getAdId() {
        return adId;
    }

    public AdType getAdType() {
        return adType;
    }

    public RequestStrategyFactory.Type getStrategy() {
        // This base version returns Parallel whatever the fields hold.
        return RequestStrategyFactory.Type.Parallel;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    // 返回副本，调用方可修改
    public ArrayList<AdInfo> getAffInfoList() {
        return new ArrayList<AdInfo>(affInfoList);
    }

    public ShowCondition getShowCondition() {
        return showCondition;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public long getLoadDelay() {
        return loadDelay;
    }

    public TriggerParam getTriggerParam() {
        return triggerParam;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    // 展示条件：SDK初始化 delayMs 毫秒后才显示
    public static class ShowCondition {
        long delayMs;

        public long getDelayMs() {
            return delayMs;
        }
    }
}
