/*
 * Contract for a per-placement ad loader: it receives its config through setConfigItem, fetches
 * ads with load or preload, offers a candidate adapter through peek, and is told through
 * doAfterAdapterShowed after an adapter has been shown.
 */
package com.up.ads.manager.strategy;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.manager.config.BaseAdConfig;

import java.util.HashSet;

public interface RequestStrategy<T extends AdAdapter> {
    void load(Context context);

    void preload(Context context);

    T peek(Context context, String platformName, boolean isShow);

    void doAfterAdapterShowed(T adapter, String requestId);

    HashSet<String> getReadyAffNames();

    void setConfigItem(BaseAdConfig configItem);
}
