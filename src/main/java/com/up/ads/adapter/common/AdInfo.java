/*
 * Holds one ad source's configuration and builds from it a key that identifies the source.
 * getAdKey chooses, first by ad type and then by platform name, which identifier field to join to
 * the platform name with an underscore. equals and hashCode compare only that key, so instances
 * that differ in other fields still count as the same source. On some branches getAdKey writes a
 * default into an empty instanceId or chartboostLocation.
 */
package com.up.ads.adapter.common;

import android.text.TextUtils;

/**
 * Fields are public and callers set them directly; the constructor sets only adType, and every
 * other field starts at null, false or 0.
 */
public class AdInfo {

    public AdType adType;
    public String platformName;
    public String displayName;

    public boolean autoReload;
    public long loadTimeoutMs;
    public long cacheExpireMs;
    public boolean enabled;
    public int priority;

    public String extraData;
    public String extraParams;

    /**
     * Part of the key for several banner, interstitial and reward video platforms; on the
     * IronSource branches getAdKey replaces an empty value with "0" in this field.
     */
    public String instanceId;
    public String slotId;

    /**
     * Part of the key for MAIO, APPLOVIN and ADCOLONY, in both interstitial and reward video.
     */
    public String secondarySlotId;
    public String secondaryKey;

    public String appKey;
    public String placementId;
    public String apiKey;
    public String youlanAdId;
    public String trackingId;
    /**
     * Joined as a number, so with the default 0 a NEND key ends in "_0".
     */
    public int nendSlotIndex = 0;
    public String playableSlotId;
    /**
     * Read only by the list exit ad, which receives it when it is first built.
     */
    public int itemCount;

    public String adSourceLabel;
    public String toutiaoCodeId;
    /**
     * For reward video, getAdKey stores "Default" here when the value is empty; the interstitial
     * branch joins it unchanged, so null there gives a key ending in "_null".
     */
    public String chartboostLocation;
    public String mobvistaUnitId;
    public String sdkVersion;
    public String fallbackId;

    public String landingUrl;
    public String title;
    public String targetPackage;
    public String imageUrl;
    public String sourceUrl;

    public String appId;
    public boolean biddingEnabled;
    public String placement;

    public AdInfo(AdType adType) {
        this.adType = adType;
    }

    /**
     * platformName must be non-null for BANNER, RECTANGLE, INTERSTITIAL and REWARDVIDEO, since
     * equals is called on it; EXIT and any other type return platformName unchanged. String
     * concatenation joins a null identifier as the text "null", so a banner with slotId null gets
     * the key name + "_null".
     */
    public String getAdKey() {
        String adKey = platformName;
        // Banner and rectangle share one rule: INMOBI, GDT and BATMOBI key on instanceId, and
        // every other platform keys on slotId.
        if (adType == AdType.BANNER || adType == AdType.RECTANGLE) {
            if (platformName.equals(AdPlatform.INMOBI.getPlatformName())
                    || platformName.equals(AdPlatform.GDT.getPlatformName())
                    || platformName.equals(AdPlatform.BATMOBI.getPlatformName())) {
                adKey = platformName + "_" + instanceId;
            } else if (platformName.equals(AdPlatform.ADMOB.getPlatformName())
                    || platformName.equals(AdPlatform.FACEBOOK.getPlatformName()) || platformName.equals(AdPlatform.VK.getPlatformName())) {
                adKey = platformName + "_" + slotId;
            } else {
                adKey = platformName + "_" + slotId;
            }
        } else if (adType == AdType.EXIT) {
            adKey = platformName;
        } else if (adType == AdType.INTERSTITIAL) {
            if (platformName.equals(AdPlatform.ADMOB.getPlatformName())
                    || platformName.equals(AdPlatform.FACEBOOK.getPlatformName())
                    || platformName.equals(AdPlatform.FACEBOOK_R.getPlatformName())
                    || platformName.equals(AdPlatform.INNER.getPlatformName())
                    || platformName.equals(AdPlatform.FBN.getPlatformName()) || platformName.equals(AdPlatform.VK.getPlatformName())) {
                adKey = platformName + "_" + slotId;
            } else if (platformName.equals(AdPlatform.UNITY.getPlatformName())
                    || platformName.equals(AdPlatform.VUNGLE.getPlatformName())
                    || platformName.equals(AdPlatform.INMOBI.getPlatformName())
                    || platformName.equals(AdPlatform.YOUAPPI.getPlatformName()) || platformName.equals(AdPlatform.YOUAPPI_R.getPlatformName())
                    || platformName.equals(AdPlatform.APPNEXT.getPlatformName())
                    || platformName.equals(AdPlatform.DAP.getPlatformName())
                    || platformName.equals(AdPlatform.GDT.getPlatformName())
                    || platformName.equals(AdPlatform.TAPJOY.getPlatformName()) || platformName.equals(AdPlatform.BATMOBI.getPlatformName())) {
                adKey = platformName + "_" + instanceId;
            } else if (platformName.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) {
                // IRONSOURCE_R interstitials take the IRONSOURCE name and a plain underscore. For
                // example, an empty instanceId becomes "0" and the key is IRONSOURCE's name +
                // "_0", which is the same key an IRONSOURCE reward video with that instanceId
                // gets.
                if (TextUtils.isEmpty(instanceId)) {
                    instanceId = "0";
                }
                adKey = AdPlatform.IRONSOURCE.getPlatformName() + "_" + instanceId;
            }
            else if (platformName.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                if (TextUtils.isEmpty(instanceId)) {
                    instanceId = "0";
                }
                // use the 'i' character to distinct the ironsource rv and interstitial
                adKey = platformName + "_i_" + instanceId;
            }
            else if (platformName.equals(AdPlatform.DOMOB.getPlatformName())
                    || platformName.equals(AdPlatform.AMAZON.getPlatformName())) {
                // DOMOB and AMAZON interstitials key on the name alone, so all entries of either
                // platform compare equal.
                adKey = platformName;
            } else if (platformName.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                adKey = platformName + "_" + chartboostLocation;
            } else if (platformName.equals(AdPlatform.TOUTIAO.getPlatformName())) {
                adKey = platformName + "_" + toutiaoCodeId;
            } else if (platformName.equals(AdPlatform.MAIO.getPlatformName())
                    ||platformName.equals(AdPlatform.APPLOVIN.getPlatformName())
                    ||platformName.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                adKey = platformName + "_" + secondarySlotId;
            } else if (platformName.equals(AdPlatform.MOBVISTA.getPlatformName())) {
                adKey = platformName + "_" + mobvistaUnitId;
            } else if (platformName.equals(AdPlatform.NEND.getPlatformName())) {
                adKey = platformName + "_" + nendSlotIndex;
            } else if (platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                    || platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                adKey = platformName + "_" + playableSlotId;
            } else if(platformName.equals(AdPlatform.ADMOB_R.getPlatformName())) {
                // This fixed key is the same one that ADMOB reward videos get, so these entries
                // compare equal across the two types.
                adKey = "admob_reward_video";
            }
            else {
                adKey = platformName;
            }
        } else if (adType == AdType.REWARDVIDEO) {
            if (platformName.equals(AdPlatform.ONEWAY.getPlatformName())
                    || platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                    || platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())
                    || platformName.equals(AdPlatform.CENTRIXLINK.getPlatformName())
                    || platformName.equals(AdPlatform.DOMOB.getPlatformName())) {
                adKey = platformName;
            } else if (platformName.equals(AdPlatform.DAP.getPlatformName())) {
                // Fixed key: every DAP reward video entry maps to the same key whatever its ids.
                adKey = "dap_reward_video";
            } else if (platformName.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                if (TextUtils.isEmpty(chartboostLocation)) {
                    chartboostLocation = "Default";
                }
                adKey = platformName + "_" + chartboostLocation;
            } else if (platformName.equals(AdPlatform.TOUTIAO.getPlatformName())) {
                adKey = platformName + "_" + toutiaoCodeId;
            } else if (platformName.equals(AdPlatform.VUNGLE.getPlatformName())
                    || platformName.equals(AdPlatform.UNITY.getPlatformName())
                    || platformName.equals(AdPlatform.APPNEXT.getPlatformName())
                    || platformName.equals(AdPlatform.YOUAPPI.getPlatformName())
                    || platformName.equals(AdPlatform.MOBPOWER.getPlatformName())
                    || platformName.equals(AdPlatform.TAPJOY.getPlatformName())) {
                adKey = platformName + "_" + instanceId;
            } else if (platformName.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                if (TextUtils.isEmpty(instanceId)) {
                    instanceId = "0";
                }
                adKey = platformName + "_" + instanceId;
            } else if (platformName.equals(AdPlatform.MOBVISTA.getPlatformName())) {
                adKey = platformName + "_" + mobvistaUnitId;
            } else if (platformName.equals(AdPlatform.FACEBOOK.getPlatformName())
                    ||platformName.equals(AdPlatform.VK.getPlatformName())) {
                adKey = platformName + "_" + slotId;
            } else if (platformName.equals(AdPlatform.NEND.getPlatformName())) {
                adKey = platformName + "_" + nendSlotIndex;
            } else if (platformName.equals(AdPlatform.YOULAN.getPlatformName())) {
                adKey = platformName + "_" + youlanAdId;
            } else if (platformName.equals(AdPlatform.MAIO.getPlatformName())
                    ||platformName.equals(AdPlatform.APPLOVIN.getPlatformName())
                    ||platformName.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                adKey = platformName + "_" + secondarySlotId;
            } else if (platformName.equals(AdPlatform.ADMOB.getPlatformName())) {
                adKey = "admob_reward_video";
            }else {
                adKey = platformName;
            }
        }

        return adKey;
    }


    /**
     * adType is not compared directly. A banner and an interstitial that are both INMOBI with the
     * same instanceId produce the same key and so are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdInfo) {
            AdInfo info = (AdInfo) obj;
            return getAdKey().equals(info.getAdKey());
        }

        return false;
    }

    /**
     * Hashes the same key that equals compares. Because the key comes from public mutable fields,
     * changing them alters the hash of an instance already held as a HashMap key or HashSet
     * element.
     */
    @Override
    public int hashCode() {
        return getAdKey().hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
