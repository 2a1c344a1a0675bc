/*
 * Base for banner adapters. It holds the slot config, the ad type that picks the size, a click
 * listener, and volatile loaded and loading flags that subclasses update from their load
 * callbacks. hide delegates to release, so a hidden banner must be loaded again before it can be
 * shown.
 */
package com.up.ads.adapter.banner.base;

import android.view.View;

import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;

// 横幅广告联盟适配器基类，由 BannerFactory 创建
public abstract class BannerAdapter {
    protected AdInfo affInfo;
    protected AdType adType;
    protected BannerListener listener;
    protected volatile boolean loaded;
    protected volatile boolean loading;

    public abstract String getPlatform();

    public abstract void load(BannerLoadCallback callback);

    public abstract View getView();

    // 释放联盟的广告视图
    public abstract void release();

    // 被换下或销毁后不再展示，释放
    public void hide() {
        release();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public AdInfo getAdInfo() {
        return affInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        affInfo = adInfo;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }
}
