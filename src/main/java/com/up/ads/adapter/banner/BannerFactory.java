/*
 * Maps a configured platform name to a banner adapter; only the Facebook name yields one, and any
 * other name gives null.
 */
package com.up.ads.adapter.banner;

import android.content.Context;

import com.up.ads.adapter.banner.base.BannerAdapter;
import com.up.ads.adapter.banner.platform.FacebookBannerAdapter;
import com.up.ads.adapter.common.AdPlatform;

public class BannerFactory {

    // 不支持的联盟返回 null
    public static BannerAdapter create(Context context, String platformName) {
        BannerAdapter adapter = null;

        // platformName must not be null, because equals is called on it.
        if (platformName.equals(AdPlatform.FACEBOOK.getPlatformName())) {
            adapter = FacebookBannerAdapter.create(context);
        }

        return adapter;
    }
}
