/*
 * Hands out one ParallelRequestStrategy per config name, kept in a static map so that all callers
 * asking with the same name share one object and its state.
 */
package com.up.ads.manager.strategy;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.manager.config.BaseAdConfig;

import java.util.HashMap;
import java.util.Map;

public class RequestStrategyFactory {

    public enum Type {
        Parallel
    }

    // 每个展示位一个策略，保留其加载队列、重试次数和竞价结果
    private static final Map<String, RequestStrategy<AdAdapter>> strategies = new HashMap<String, RequestStrategy<AdAdapter>>();

    @SuppressWarnings("unchecked")
    public static synchronized RequestStrategy<AdAdapter> create(BaseAdConfig config) {
        if (config == null) {
            return null;
        }
        RequestStrategy<AdAdapter> strategy = strategies.get(config.getName());
        if (strategy == null) {
            strategy = new ParallelRequestStrategy();
            strategies.put(config.getName(), strategy);
        }
        strategy.setConfigItem(config);
        return strategy;
    }
}
