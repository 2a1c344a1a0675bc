/*
 * Maps a platform name to a reward-video adapter by comparing it with each known platform's name
 * in turn. The first four platforms come from getInstance and the rest from newInstance.
 */
package com.up.ads.adapter.rewardvideo;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdapterFactory;

public class RewardVideoAdapterFactory extends AdapterFactory {

    /**
     * platformName must be non-null, since equals is called on it. A name that matches none of the
     * nine platforms leaves the result null, so callers must check for null.
     */
    @Override
    public AdAdapter createAdapter(Context context, String platformName) {
        AdAdapter adapter = null;

        if (platformName.equals(AdPlatform.CENTRIXLINK.getPlatformName())) {
            adapter = CentrixlinkRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
            adapter = ChartboostRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.DAP.getPlatformName())) {
            adapter = DapRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.DOMOB.getPlatformName())) {
            adapter = DomobRewardVideoAdapter.getInstance(context);
        } else if (platformName.equals(AdPlatform.UNITY.getPlatformName())) {
            adapter = UnityRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.VK.getPlatformName())) {
            adapter = VkRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.VUNGLE.getPlatformName())) {
            adapter = VungleRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.YOUAPPI.getPlatformName())) {
            adapter = YouappiRewardVideoAdapter.newInstance(context);
        } else if (platformName.equals(AdPlatform.YOULAN.getPlatformName())) {
            adapter = YoulanRewardVideoAdapter.newInstance(context);
        }

        return adapter;
    }
}
