/*
 * Base for reward-video adapters. It reports the reward-video ad type and times each load in
 * milliseconds, from onLoadStart to onLoadSuccess. A load served from cache counts as zero.
 */
package com.up.ads.adapter.rewardvideo;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdType;

public abstract class BaseRewardVideoAdapter extends AdAdapter {

    private long loadStartTime;
    private long loadCostTime;

    @Override
    public AdType getAdType() {
        return AdType.REWARDVIDEO;
    }

    public void onLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Must follow onLoadStart. For example, a start at 1000 and a success at 3500 give a cost of
     * 2500 ms.
     */
    public void onLoadSuccess() {
        loadCostTime = System.currentTimeMillis() - loadStartTime;
    }

    public void onLoadFromCache() {
        markReused();
    }

    // 复用已缓存的广告，加载耗时记为0
    public void markReused() {
        loadCostTime = 0;
    }

    public long getLoadCostTime() {
        return loadCostTime;
    }
}
