/*
 * Maps a platform name from configuration to a new interstitial AdAdapter by comparing it with
 * each AdPlatform's name in turn.
 */
package com.up.ads.adapter.interstitial;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdapterFactory;
import com.up.ads.adapter.interstitial.platform.DapInterstitialAdapter;
import com.up.ads.adapter.interstitial.platform.FacebookInterstitialAdapter;
import com.up.ads.adapter.interstitial.platform.GdtInterstitialAdapter;
import com.up.ads.adapter.interstitial.platform.InmobiInterstitialAdapter;
import com.up.ads.adapter.interstitial.platform.InnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.platform.IronsourceInterstitialAdapter;

public class InterstitialAdapterFactory extends AdapterFactory {

    @Override
    public AdAdapter createAdapter(Context context, String platformName) {
        AdAdapter adapter = null;

        if (platformName.equals(AdPlatform.DAP.getPlatformName())) {
            adapter = DapInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.FACEBOOK.getPlatformName())) {
            adapter = FacebookInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.GDT.getPlatformName())) {
            adapter = GdtInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.INMOBI.getPlatformName())) {
            adapter = InmobiInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.INNER.getPlatformName())) {
            adapter = InnerInterstitialAdapter.create(context);
        } else if (platformName.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
            adapter = IronsourceInterstitialAdapter.create(context);
        }

        return adapter;
    }
}
