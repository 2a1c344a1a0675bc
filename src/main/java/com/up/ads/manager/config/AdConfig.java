/*
 * Placement config that adds a remove-message flag and a minimum and maximum delay; OnlineConfig
 * fills these package-private fields directly.
 */
package com.up.ads.manager.config;

// 插屏、退出广告的展示位配置
public class AdConfig extends BaseAdConfig {
    boolean showRemoveMsg;
    long minDelay;
    long maxDelay;

    public boolean isShowRemoveMsg() {
        return showRemoveMsg;
    }

    public long getMinDelay() {
        return minDelay;
    }

    public long getMaxDelay() {
        return maxDelay;
    }
}
