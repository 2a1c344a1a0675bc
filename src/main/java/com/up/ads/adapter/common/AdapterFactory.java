/*
 * Maps an ad type to a factory that builds that type's platform adapters; getFactory creates a new
 * factory on every call.
 */
package com.up.ads.adapter.common;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.rewardvideo.RewardVideoAdapterFactory;
import com.up.ads.adapter.exit.ExitAdapterFactory;
import com.up.ads.adapter.interstitial.InterstitialAdapterFactory;

public abstract class AdapterFactory {
    public abstract AdAdapter createAdapter(Context context, String platformName);

    public static AdapterFactory getFactory(AdType adType) {
        // Any other type, such as BANNER or RECTANGLE, leaves this null, so callers must check the
        // result.
        AdapterFactory factory = null;
        if (adType == AdType.INTERSTITIAL) {
            factory = new InterstitialAdapterFactory();
        } else if (adType == AdType.REWARDVIDEO) {
            factory = new RewardVideoAdapterFactory();
        } else if (adType == AdType.EXIT) {
            factory = new ExitAdapterFactory();
        }

        return factory;
    }
}
