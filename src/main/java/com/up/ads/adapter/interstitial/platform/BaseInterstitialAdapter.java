/*
 * Shared parent of interstitial adapters, whose subclasses inherit INTERSTITIAL as their reported
 * ad type.
 */
package com.up.ads.adapter.interstitial.platform;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdType;

public abstract class BaseInterstitialAdapter extends AdAdapter {

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }
}
