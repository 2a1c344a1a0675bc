package com.up.ads.debug;

import com.up.ads.adapter.common.AdPlatform;

import java.util.ArrayList;

public class DebugPlatforms {
    protected static ArrayList<String> getWaterfallPlatforms() {
        ArrayList<String> sWaterfallPlatforms = new ArrayList<String>();
        sWaterfallPlatforms.add(AdPlatform.ADMOB.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.FACEBOOK.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.INNER.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.VK.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.BATMOBI.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.INMOBI.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.NEND.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.GDT.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.DAP.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.IRONSOURCE.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.YOUAPPI.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.TAPJOY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.ADMOB_R.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.FACEBOOK_R.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.MOBVISTA.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.VUNGLE.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.UNITY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.APPLOVIN.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.IRONSOURCE_R.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.YOUAPPI_R.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.ADCOLONY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.CHARTBOOST.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.APPNEXT.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.DOMOB.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.MAIO.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.ONEWAY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.AMAZON.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.TOUTIAO.getPlatformName());
        return sWaterfallPlatforms;
    }

    protected static ArrayList<String> getBiddingPlatforms() {
        ArrayList<String> sWaterfallPlatforms = new ArrayList<String>();
        sWaterfallPlatforms.add(AdPlatform.ADMOB.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.ADCOLONY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.MOBVISTA.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.UNITY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.VUNGLE.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.APPNEXT.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.APPLOVIN.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.CHARTBOOST.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.FACEBOOK.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.IRONSOURCE.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.VK.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.DAP.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.MAIO.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.NEND.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.ONEWAY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.DOMOB.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.YOUAPPI.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.TAPJOY.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.CENTRIXLINK.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.YOULAN.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.TOUTIAO.getPlatformName());
        sWaterfallPlatforms.add(AdPlatform.MOBPOWER.getPlatformName());
        return sWaterfallPlatforms;
    }

    protected static int getTextColor() {
        return 0xffffbb33;
    }

    protected static int getBackgroundColor() {
        return 0xff99cc00;
    }

    protected static int getBorderColor() {
        return 0xffff4444;
    }

    protected static String getVersionName() {
        return "3005.2";
    }

}
