/*
 * Supplies fixed settings for debug code in this package: two lists of ad platform names taken
 * from AdPlatform constants, one for waterfall and one for bidding, plus three color values and a
 * version string. Every getter is static and reads no state. Both list getters build a new
 * ArrayList on each call, so a caller may sort or edit its list without affecting later calls.
 */
package com.up.ads.debug;

import com.up.ads.adapter.common.AdPlatform;

import java.util.ArrayList;

public class DebugPlatforms {
    /**
     * Returns 28 names in the order added. Only this list has the INNER, BATMOBI, INMOBI, GDT and
     * AMAZON entries and the _R variants of ADMOB, FACEBOOK, IRONSOURCE and YOUAPPI.
     */
    protected static ArrayList<String> getWaterfallPlatforms() {
        ArrayList<String> platforms = new ArrayList<String>();
        platforms.add(AdPlatform.ADMOB.getPlatformName());
        platforms.add(AdPlatform.FACEBOOK.getPlatformName());
        platforms.add(AdPlatform.INNER.getPlatformName());
        platforms.add(AdPlatform.VK.getPlatformName());
        platforms.add(AdPlatform.BATMOBI.getPlatformName());
        platforms.add(AdPlatform.INMOBI.getPlatformName());
        platforms.add(AdPlatform.NEND.getPlatformName());
        platforms.add(AdPlatform.GDT.getPlatformName());
        platforms.add(AdPlatform.DAP.getPlatformName());
        platforms.add(AdPlatform.IRONSOURCE.getPlatformName());
        platforms.add(AdPlatform.YOUAPPI.getPlatformName());
        platforms.add(AdPlatform.TAPJOY.getPlatformName());
        platforms.add(AdPlatform.ADMOB_R.getPlatformName());
        platforms.add(AdPlatform.FACEBOOK_R.getPlatformName());
        platforms.add(AdPlatform.MOBVISTA.getPlatformName());
        platforms.add(AdPlatform.VUNGLE.getPlatformName());
        platforms.add(AdPlatform.UNITY.getPlatformName());
        platforms.add(AdPlatform.APPLOVIN.getPlatformName());
        platforms.add(AdPlatform.IRONSOURCE_R.getPlatformName());
        platforms.add(AdPlatform.YOUAPPI_R.getPlatformName());
        platforms.add(AdPlatform.ADCOLONY.getPlatformName());
        platforms.add(AdPlatform.CHARTBOOST.getPlatformName());
        platforms.add(AdPlatform.APPNEXT.getPlatformName());
        platforms.add(AdPlatform.DOMOB.getPlatformName());
        platforms.add(AdPlatform.MAIO.getPlatformName());
        platforms.add(AdPlatform.ONEWAY.getPlatformName());
        platforms.add(AdPlatform.AMAZON.getPlatformName());
        platforms.add(AdPlatform.TOUTIAO.getPlatformName());
        return platforms;
    }

    /**
     * Returns 22 names in the order added. CENTRIXLINK, YOULAN and MOBPOWER appear here but not in
     * the waterfall list, and no _R variant is included.
     */
    protected static ArrayList<String> getBiddingPlatforms() {
        ArrayList<String> platforms = new ArrayList<String>();
        platforms.add(AdPlatform.ADMOB.getPlatformName());
        platforms.add(AdPlatform.ADCOLONY.getPlatformName());
        platforms.add(AdPlatform.MOBVISTA.getPlatformName());
        platforms.add(AdPlatform.UNITY.getPlatformName());
        platforms.add(AdPlatform.VUNGLE.getPlatformName());
        platforms.add(AdPlatform.APPNEXT.getPlatformName());
        platforms.add(AdPlatform.APPLOVIN.getPlatformName());
        platforms.add(AdPlatform.CHARTBOOST.getPlatformName());
        platforms.add(AdPlatform.FACEBOOK.getPlatformName());
        platforms.add(AdPlatform.IRONSOURCE.getPlatformName());
        platforms.add(AdPlatform.VK.getPlatformName());
        platforms.add(AdPlatform.DAP.getPlatformName());
        platforms.add(AdPlatform.MAIO.getPlatformName());
        platforms.add(AdPlatform.NEND.getPlatformName());
        platforms.add(AdPlatform.ONEWAY.getPlatformName());
        platforms.add(AdPlatform.DOMOB.getPlatformName());
        platforms.add(AdPlatform.YOUAPPI.getPlatformName());
        platforms.add(AdPlatform.TAPJOY.getPlatformName());
        platforms.add(AdPlatform.CENTRIXLINK.getPlatformName());
        platforms.add(AdPlatform.YOULAN.getPlatformName());
        platforms.add(AdPlatform.TOUTIAO.getPlatformName());
        platforms.add(AdPlatform.MOBPOWER.getPlatformName());
        return platforms;
    }

    /**
     * Each color getter returns the same constant int on every call.
     */
    protected static int getTextColor() {
        return 0xffffbb33;
    }

    protected static int getBackgroundColor() {
        return 0xff99cc00;
    }

    protected static int getBorderColor() {
        return 0xffff4444;
    }

    /**
     * Hard-coded string, not taken from the package or any build setting.
     */
    protected static String getVersionName() {
        return "3005.2";
    }

}
