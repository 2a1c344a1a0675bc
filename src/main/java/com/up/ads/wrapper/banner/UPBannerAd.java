/*
 * Banner placement that reuses BannerAd with the given activity and placement and reports
 * AdType.BANNER as its type.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;

import com.up.ads.adapter.common.AdType;

/**
 * 横幅广告位
 */
public class UPBannerAd extends BannerAd {

    public UPBannerAd(Activity activity, String placement) {
        super(activity, placement);
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
