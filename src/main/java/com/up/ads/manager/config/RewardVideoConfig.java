/*
 * Reward video configuration that always uses the parallel request strategy and stores a delay and
 * an enabled flag exactly as set; until the setters run, getDelay returns 0 and isEnabled returns
 * false.
 */
package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.strategy.RequestStrategyFactory;

public class RewardVideoConfig extends BaseAdConfig {
    private long delay;
    private boolean enabled;

    @Override
    public RequestStrategyFactory.Type getStrategy() {
        return RequestStrategyFactory.Type.Parallel;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDVIDEO;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
