/*
 * Identical to the banner placement except that getAdType reports AdType.RECTANGLE.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;

import com.up.ads.adapter.common.AdType;

/**
 * 矩形（方块）广告位
 */
public class UPRectangleAd extends BannerAd {

    public UPRectangleAd(Activity activity, String placement) {
        super(activity, placement);
    }

    @Override
    public AdType getAdType() {
        return AdType.RECTANGLE;
    }
}
