/*
 * Lists the ad platforms; configuration names each one by its constant in lower case.
 */
package com.up.ads.adapter.common;

import java.util.Locale;

public enum AdPlatform {
    ADCOLONY, ADMOB, ADMOB_R, AMAZON, APPLOVIN, APPNEXT, BATMOBI, CENTRIXLINK, CHARTBOOST, DAP, DOMOB,
    EXIT_INNER_LIST, EXIT_INNER_SINGLE, FACEBOOK, FACEBOOK_R, FBN, GDT, INMOBI, INNER, IRONSOURCE, IRONSOURCE_R,
    MAIO, MOBPOWER, MOBVISTA, NEND, ONEWAY, PLAYABLEADS, PLAYABLEADS_INNER, TAPJOY, TOUTIAO, UNITY, VK, VUNGLE,
    YOUAPPI, YOUAPPI_R, YOULAN;

    // 配置中的联盟名称
    public String getPlatformName() {
        // Locale.US keeps the lowercasing stable, so ADMOB_R becomes admob_r whatever the device
        // locale.
        return name().toLowerCase(Locale.US);
    }
}
