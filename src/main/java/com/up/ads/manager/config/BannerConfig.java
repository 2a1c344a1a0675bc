/*
 * Banner configuration that always requests the parallel strategy and puts a floor under count and
 * interval when they are read.
 */
package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.strategy.RequestStrategyFactory;

public class BannerConfig extends BaseAdConfig {

    private int count;
    private int interval;

    @Override
    public RequestStrategyFactory.Type getStrategy() {
        return RequestStrategyFactory.Type.Parallel;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Counts below 2, such as setCount(0), are raised to 2 and stored back; setCount(5) yields 5.
     */
    @Override
    public int getCount() {
        if (this.count < 2) {
            this.count = 2;
        }
        return this.count;
    }

    /**
     * An unset or non-positive interval becomes 15 and is stored back; positive values pass
     * through unchanged.
     */
    public int getInterval() {
        if (this.interval <= 0) {
            this.interval = 15;
        }
        return this.interval;
    }
}
