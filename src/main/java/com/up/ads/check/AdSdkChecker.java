/*
 * Checks which ad network SDKs are on the app's classpath by asking Helper.hasClass for marker
 * classes, and logs a message through AdLogger for each missing class or SDK. isPlatformAvailable
 * maps an AdPlatform name to its probe. getSdkVersion first passes through that gate and then
 * returns a version string, a check mark or a cross. isDexSdkPresent matches a dex jar file name
 * against the same probes and returns true when that SDK's classes are already found. The class
 * has no fields, so the methods share no state and can be called in any order.
 */
package com.up.ads.check;

import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.amazon.device.ads.AdRegistration;
import com.batmobi.BatmobiLib;
import com.chartboost.sdk.Chartboost;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.mrad.api.SDK;
import com.qq.e.comm.managers.status.SDKStatus;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;
import com.youappi.sdk.YouAPPi;

import jp.maio.sdk.android.MaioAds;

import mobi.oneway.sdk.OnewaySdk;

public class AdSdkChecker {

    /**
     * Only isDexSdkPresent calls this probe, for the exact name dex_facebook_exo_player.jar;
     * isPlatformAvailable never uses it.
     */
    public static boolean isExoPlayerAvailable() {
        // Every single-class probe below follows this pattern: the result is exactly what
        // Helper.hasClass reports, and a miss adds one log line per call.
        boolean available = Helper.hasClass("com.google.android.exoplayer2.ExoPlayer");
        if (!available)
            AdLogger.log("Exoplayer jars has be not improved, check please");
        return available;
    }

    /**
     * Used both as the CENTRIXLINK gate in isPlatformAvailable and for jar names containing
     * dex_centrixlink.
     */
    public static boolean isCentrixlinkAvailable() {
        boolean available = Helper.hasClass("com.centrixlink.SDK.Centrixlink");
        if (!available)
            AdLogger.log("Centrixlink jars has be not improved, check please");
        return available;
    }

    public static boolean isYoulanAvailable() {
        boolean available = Helper.hasClass("com.youlan.youlansdk.AdManager");
        if (!available)
            AdLogger.log("Youlan jars has be not improved, check please");
        return available;
    }

    /**
     * Toutiao has no dex jar entry, so only isPlatformAvailable reaches this probe; its version in
     * getSdkVersion is always the check mark.
     */
    public static boolean isToutiaoAvailable() {
        boolean available = Helper.hasClass("com.bytedance.sdk.openadsdk.TTAdManager");
        if (!available)
            AdLogger.log("Toutiao jars has be not improved, check please");
        return available;
    }

    /**
     * The probed class is the same AdRegistration that getSdkVersion calls for the AMAZON version,
     * so a true result here comes before that direct call.
     */
    public static boolean isAmazonAvailable() {
        boolean available = Helper.hasClass("com.amazon.device.ads.AdRegistration");
        if (!available)
            AdLogger.log("Amazon jars has be not improved, check please");
        return available;
    }

    /**
     * Probes com.mrad.api.SDK, the class whose getSDKVersionName getSdkVersion calls for MOBPOWER.
     */
    public static boolean isMobpowerAvailable() {
        boolean available = Helper.hasClass("com.mrad.api.SDK");
        if (!available)
            AdLogger.log("Mobpower jars has be not improved, check please");
        return available;
    }

    // Returns "\u2718" if the platform SDK is missing, "\u2714" if present but its version is unknown
    public static String getSdkVersion(Context context, String platformName) {
        // The cross is kept for any name that fails isPlatformAvailable, which includes names that
        // are not a known platform and platforms whose classes are missing.
        String tip = "\u2718";
        // This call sits outside the try, so a null platformName throws NullPointerException from
        // the first equals in isPlatformAvailable instead of returning a mark.
        if (isPlatformAvailable(platformName)) {
            // The branches are separate ifs, not else-if, so every comparison runs and tip keeps
            // the value of the last branch whose name matched.
            try {
                if (platformName.equals(AdPlatform.ADMOB.getPlatformName())
                        || platformName.equals(AdPlatform.ADMOB_R.getPlatformName())) {
                    // The value is the google_play_services_version integer resource, whose id is
                    // looked up by name; concatenating with "" turns the int into a String.
                    tip = "" + context.getResources()
                            .getInteger(Helper.getResId(UPAdsSdk.getContext(), "integer", "google_play_services_version"));
                }
                if (platformName.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                    tip = AdColony.getSDKVersion();
                }
                if (platformName.equals(AdPlatform.MOBVISTA.getPlatformName())) {
                    // For platforms like this one the SDK is not queried and a fixed string is
                    // returned as the version.
                    tip = "MAL_9.0.0";
                }
                if (platformName.equals(AdPlatform.UNITY.getPlatformName())) {
                    tip = "2.2.1";
                }
                if (platformName.equals(AdPlatform.VUNGLE.getPlatformName())) {
                    tip = "6.3.17";
                }
                if (platformName.equals(AdPlatform.APPNEXT.getPlatformName())) {
                    // An empty string here is a deliberate "no version", which the check after the
                    // try turns into the check mark.
                    tip = "";
                }
                if (platformName.equals(AdPlatform.APPLOVIN.getPlatformName())) {
                    tip = "8.0.1";
                }
                if (platformName.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                    tip = Chartboost.getSDKVersion();
                }
                if (platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName())) {
                    tip = "1.0.13";
                }
                if (platformName.equals(AdPlatform.FACEBOOK.getPlatformName())
                        || platformName.equals(AdPlatform.FACEBOOK_R.getPlatformName())) {
                    tip = "4.99.3";
                }
                if (platformName.equals(AdPlatform.IRONSOURCE.getPlatformName())
                        || platformName.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) {
                    tip = IronSourceUtils.getSDKVersion();
                }
                if (platformName.equals(AdPlatform.VK.getPlatformName())) {
                    tip = "5.1.0";
                }
                if (platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                    tip = "1.0.13";
                }
                if (platformName.equals(AdPlatform.DAP.getPlatformName())) {
                    tip = "";
                }
                if (platformName.equals(AdPlatform.MAIO.getPlatformName())) {
                    tip = MaioAds.getSdkVersion();
                }
                if (platformName.equals(AdPlatform.NEND.getPlatformName())) {
                    tip = "";
                }
                if (platformName.equals(AdPlatform.ONEWAY.getPlatformName())) {
                    tip = OnewaySdk.getVersion();
                }
                if (platformName.equals(AdPlatform.DOMOB.getPlatformName())) {
                    tip = "";
                }
                if (platformName.equals(AdPlatform.YOUAPPI.getPlatformName())
                        || platformName.equals(AdPlatform.YOUAPPI_R.getPlatformName())) {
                    tip = YouAPPi.getVersionStr();
                }
                if (platformName.equals(AdPlatform.TAPJOY.getPlatformName())) {
                    tip = "11.12.2";
                }
                if (platformName.equals(AdPlatform.INNER.getPlatformName())) {
                    tip = "3.0.05";
                }
                if (platformName.equals(AdPlatform.FBN.getPlatformName())) {
                    tip = "4.99.3";
                }
                if (platformName.equals(AdPlatform.BATMOBI.getPlatformName())) {
                    // Concatenating with "" gives a String whatever type BatmobiLib.getSdkVersion
                    // returns.
                    tip = "" + BatmobiLib.getSdkVersion();
                }
                if (platformName.equals(AdPlatform.INMOBI.getPlatformName())) {
                    tip = InMobiSdk.getVersion();
                }
                if (platformName.equals(AdPlatform.GDT.getPlatformName())) {
                    tip = SDKStatus.getSDKVersion();
                }
                if (platformName.equals(AdPlatform.CENTRIXLINK.getPlatformName())) {
                    tip = "2.5.3";
                }
                if (platformName.equals(AdPlatform.YOULAN.getPlatformName())) {
                    tip = "";
                }
                if (platformName.equals(AdPlatform.TOUTIAO.getPlatformName())) {
                    tip = "";
                }
                if (platformName.equals(AdPlatform.AMAZON.getPlatformName())) {
                    tip = AdRegistration.getVersion();
                }
                if (platformName.equals(AdPlatform.MOBPOWER.getPlatformName())) {
                    tip = SDK.getSDKVersionName();
                }
            } catch (Throwable e) {
                // Catching Throwable instead of Exception also covers linkage errors such as
                // NoClassDefFoundError from a direct SDK call. The empty result then becomes the
                // check mark, so a failed query still reports the platform as present.
                tip = "";
            }
            if (TextUtils.isEmpty(tip)) {
                tip = "\u2714";
            }
        }
        return tip;
    }

    /**
     * Each of the four classes is probed and logged on its own, without short-circuiting, so one
     * call lists every missing Admob class instead of stopping at the first.
     */
    public static boolean isAdmobAvailable() {
        boolean available;
        boolean hasAdView = Helper.hasClass("com.google.android.gms.ads.AdView");
        if (!hasAdView)
            AdLogger.log("class com.google.android.gms.ads.AdView not found");
        boolean hasInterstitialAd = Helper.hasClass("com.google.android.gms.ads.InterstitialAd");
        if (!hasInterstitialAd)
            AdLogger.log("class com.google.android.gms.ads.InterstitialAd not found");
        boolean hasRewardedVideoAd = Helper.hasClass("com.google.android.gms.ads.reward.RewardedVideoAd");
        if (!hasRewardedVideoAd)
            AdLogger.log("class com.google.android.gms.ads.reward.RewardedVideoAd not found");
        boolean hasAdRequest = Helper.hasClass("com.google.android.gms.ads.AdRequest");
        if (!hasAdRequest)
            AdLogger.log("class com.google.android.gms.ads.AdRequest not found");
        // All four classes are required. The summary log is written in addition to the per-class
        // lines above.
        available = hasAdView && hasInterstitialAd && hasRewardedVideoAd && hasAdRequest;
        if (!available)
            AdLogger.log("Admob ads jars has not improved, check please");
        return available;
    }

    /**
     * The else-if chain stops at the first branch whose name test and probe both pass. A name test
     * that matches but whose probe fails falls through to the later branches, and a branch's probe
     * only runs when its name test matches. For example, "dex_vungle.jar" contains dex_vungle and
     * returns true only if both Vungle and Gson are found. A null filename throws
     * NullPointerException on the first contains.
     */
    public static boolean isDexSdkPresent(String filename) {
        boolean present = false;
        // adcolony
        if (filename.contains("dex_adcolony") && isAdcolonyAvailable()) {
            AdLogger.log("dex_adcolony 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // applovin
        else if (filename.contains("dex_applovin") && isApplovinAvailable()) {
            AdLogger.log("dex_applovin 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // appnext
        else if (filename.contains("dex_appnext") && isAppnextAvailable()) {
            AdLogger.log("dex_appnext 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // facebook
        else if (filename.equals("dex_facebook.jar") && isFacebookAvailable()) {
            AdLogger.log("dex_facebook 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // facebook_exo_player
        else if (filename.equals("dex_facebook_exo_player.jar") && isExoPlayerAvailable()) {
            AdLogger.log("dex_facebook_exo_player 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // gson
        else if (filename.equals("dex_support_gson27.jar") && isGsonAvailable()) {
            AdLogger.log("dex_support_gson27 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // mobvista
        else if (filename.contains("dex_mobvista") && isMobvistaAvailable()) {
            AdLogger.log("dex_mobvista 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // unityads
        else if (filename.contains("dex_unityads") && isUnityAvailable()) {
            AdLogger.log("dex_unityads 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // vungle
        else if (filename.contains("dex_vungle") && isVungleAvailable()) {
            AdLogger.log("dex_vungle 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // chartboost
        else if (filename.contains("dex_chartboost") && isChartboostAvailable()) {
            AdLogger.log("dex_chartboost 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // playable
        else if (filename.contains("dex_playable") && isPlayableAvailable()) {
            AdLogger.log("dex_playable 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // ironsource
        else if (filename.contains("dex_ironsource") && isIronsourceAvailable()) {
            AdLogger.log("dex_ironsource 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // vk
        else if (filename.contains("dex_vk") && isVkAvailable()) {
            AdLogger.log("dex_vk 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // maio
        else if (filename.contains("dex_maio") && isMaioAvailable()) {
            AdLogger.log("dex_maio 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // nend
        else if (filename.contains("dex_nend") && isNendAvailable()) {
            AdLogger.log("dex_nend 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // oneway
        else if (filename.contains("dex_oneway") && isOnewayAvailable()) {
            AdLogger.log("dex_oneway 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // domob
        else if (filename.contains("dex_domob") && isDomobAvailable()) {
            AdLogger.log("dex_domob 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // youappi
        else if (filename.contains("dex_youappi") && isYouappiAvailable()) {
            AdLogger.log("dex_youappi 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // tapjoy
        else if (filename.contains("dex_tapjoy") && isTapjoyAvailable()) {
            AdLogger.log("dex_tapjoy 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // centrixlink
        else if (filename.contains("dex_centrixlink") && isCentrixlinkAvailable()) {
            AdLogger.log("dex_centrixlink 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // youlan
        else if (filename.contains("dex_youlan") && isYoulanAvailable()) {
            AdLogger.log("dex_youlan 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // amazon
        else if (filename.contains("dex_amazon") && isAmazonAvailable()) {
            AdLogger.log("dex_amazon 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // mobpower
        else if (filename.contains("dex_mobpower") && isMobpowerAvailable()) {
            AdLogger.log("dex_mobpower 不需要处理，sdk calss 已经存在");
            present = true;
        }
        // False means no branch matched, either because the name fits no pattern or because the
        // matching SDK's classes were not found.
        return present;
    }

    /**
     * Like the Admob check, each class is probed and logged separately before the four results are
     * combined. FBN uses this check directly, and isFacebookVideoAvailable adds RewardedVideoAd on
     * top of it.
     */
    public static boolean isFacebookAvailable() {
        boolean available;
        boolean hasAdView = Helper.hasClass("com.facebook.ads.AdView");
        if (!hasAdView)
            AdLogger.log("class com.facebook.ads.AdView not found");
        boolean hasInterstitialAd = Helper.hasClass("com.facebook.ads.InterstitialAd");
        if (!hasInterstitialAd)
            AdLogger.log("class com.facebook.ads.InterstitialAd not found");
        boolean hasAd = Helper.hasClass("com.facebook.ads.Ad");
        if (!hasAd)
            AdLogger.log("class com.facebook.ads.Ad not found");
        boolean hasAdListener = Helper.hasClass("com.facebook.ads.AdListener");
        if (!hasAdListener)
            AdLogger.log("class com.facebook.ads.AdListener not found");
        available = hasAdView && hasInterstitialAd && hasAd && hasAdListener;
        if (!available)
            AdLogger.log("Facebook ads jars has not improved, check please");
        return available;
    }

    /**
     * Each operand is a name test AND a probe, because && binds tighter than ||. A probe therefore
     * runs only for the entry whose name equals platformName. INNER has no probe and is true
     * whenever its name matches. FACEBOOK and FACEBOOK_R need the video check, FBN only the base
     * Facebook classes, and every _R variant shares its base platform's probe. An unknown name
     * returns false and logs nothing.
     */
    public static boolean isPlatformAvailable(String platformName) {
        return platformName.equals(AdPlatform.ADMOB.getPlatformName()) && isAdmobAvailable()
                || platformName.equals(AdPlatform.ADCOLONY.getPlatformName()) && isAdcolonyAvailable()
                || platformName.equals(AdPlatform.MOBVISTA.getPlatformName()) && isMobvistaAvailable()
                || platformName.equals(AdPlatform.VUNGLE.getPlatformName()) && isVungleAvailable()
                || platformName.equals(AdPlatform.UNITY.getPlatformName()) && isUnityAvailable()
                || platformName.equals(AdPlatform.APPNEXT.getPlatformName()) && isAppnextAvailable()
                || platformName.equals(AdPlatform.APPLOVIN.getPlatformName()) && isApplovinAvailable()
                || platformName.equals(AdPlatform.CHARTBOOST.getPlatformName()) && isChartboostAvailable()
                || platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName()) && isPlayableAvailable()
                || platformName.equals(AdPlatform.FACEBOOK.getPlatformName()) && isFacebookVideoAvailable()
                || platformName.equals(AdPlatform.IRONSOURCE.getPlatformName()) && isIronsourceAvailable()
                || platformName.equals(AdPlatform.VK.getPlatformName()) && isVkAvailable()
                || platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()) && isPlayableInnerAvailable()
                || platformName.equals(AdPlatform.DAP.getPlatformName()) && isDapVdAvailable()
                || platformName.equals(AdPlatform.MAIO.getPlatformName()) && isMaioAvailable()
                || platformName.equals(AdPlatform.NEND.getPlatformName()) && isNendAvailable()
                || platformName.equals(AdPlatform.ONEWAY.getPlatformName()) && isOnewayAvailable()
                || platformName.equals(AdPlatform.DOMOB.getPlatformName()) && isDomobAvailable()
                || platformName.equals(AdPlatform.YOUAPPI.getPlatformName()) && isYouappiAvailable()
                || platformName.equals(AdPlatform.TAPJOY.getPlatformName()) && isTapjoyAvailable()
                || platformName.equals(AdPlatform.INNER.getPlatformName())
                || platformName.equals(AdPlatform.FBN.getPlatformName()) && isFacebookAvailable()
                || platformName.equals(AdPlatform.BATMOBI.getPlatformName()) && isBatmobiAvailable()
                || platformName.equals(AdPlatform.INMOBI.getPlatformName()) && isInmobiAvailable()
                || platformName.equals(AdPlatform.GDT.getPlatformName()) && isGdtAvailable()
                || platformName.equals(AdPlatform.ADMOB_R.getPlatformName()) && isAdmobAvailable()
                || platformName.equals(AdPlatform.FACEBOOK_R.getPlatformName()) && isFacebookVideoAvailable()
                || platformName.equals(AdPlatform.IRONSOURCE_R.getPlatformName()) && isIronsourceAvailable()
                || platformName.equals(AdPlatform.YOUAPPI_R.getPlatformName()) && isYouappiAvailable()
                || platformName.equals(AdPlatform.CENTRIXLINK.getPlatformName()) && isCentrixlinkAvailable()
                || platformName.equals(AdPlatform.YOULAN.getPlatformName()) && isYoulanAvailable()
                || platformName.equals(AdPlatform.TOUTIAO.getPlatformName()) && isToutiaoAvailable()
                || platformName.equals(AdPlatform.AMAZON.getPlatformName()) && isAmazonAvailable()
                || platformName.equals(AdPlatform.MOBPOWER.getPlatformName()) && isMobpowerAvailable();
    }

    /**
     * The result requires RewardedVideoAd plus the four classes checked by isFacebookAvailable.
     */
    public static boolean isFacebookVideoAvailable() {
        boolean available;
        boolean hasRewardedVideoAd = Helper.hasClass("com.facebook.ads.RewardedVideoAd");
        if (!hasRewardedVideoAd)
            AdLogger.log("class com.facebook.ads.RewardedVideoAd not found");
        // The && short-circuits, so when RewardedVideoAd is missing the base Facebook classes are
        // not probed or logged, and only the video summary line follows.
        available = hasRewardedVideoAd && isFacebookAvailable();
        if (!available)
            AdLogger.log("Facebook video ads jars has not improved, check please");
        return available;
    }

    /**
     * The log line covers only the Vungle class; a missing Gson is logged by isGsonAvailable.
     */
    public static boolean isVungleAvailable() {
        boolean available = Helper.hasClass("com.vungle.warren.Vungle");
        if (!available)
            AdLogger.log("Vungle ads jars has not improved, check please");
        // Gson is probed only when the Vungle class was found, because && short-circuits.
        return available && isGsonAvailable();
    }

    public static boolean isAdcolonyAvailable() {
        boolean available = Helper.hasClass("com.adcolony.sdk.AdColonyInterstitial");
        if (!available)
            AdLogger.log("Adcolony ads jars has be not improved, check please");
        return available;
    }

    /**
     * Availability is decided by the MTGRewardVideoHandler class under com.mintegral, and the same
     * probe serves MOBVISTA in isPlatformAvailable and dex_mobvista jars.
     */
    public static boolean isMobvistaAvailable() {
        boolean available = Helper.hasClass("com.mintegral.msdk.out.MTGRewardVideoHandler");
        if (!available)
            AdLogger.log("Mobvista ads jars has be not improved, check please");
        return available;
    }

    public static boolean isUnityAvailable() {
        boolean available = Helper.hasClass("com.unity3d.ads.UnityAds");
        if (!available)
            AdLogger.log("Unity ads jars has be not improved, check please");
        return available;
    }

    public static boolean isAppnextAvailable() {
        boolean available = Helper.hasClass("com.appnext.base.Appnext");
        if (!available)
            AdLogger.log("AppNext ads jars has not improved, check please");
        return available;
    }

    public static boolean isApplovinAvailable() {
        boolean available = Helper.hasClass("com.applovin.sdk.AppLovinSdk");
        if (!available)
            AdLogger.log("Applovin ads jars has not improved, check please");
        return available;
    }

    public static boolean isPlayableAvailable() {
        // Both the reward and the interstitial class must be found, and one log line covers either
        // being missing.
        boolean available = Helper.hasClass("com.avidly.playablead.app.AvidlyPlayableRewardAd") && Helper.hasClass("com.avidly.playablead.app.AvidlyPlayableInterstitialAd");
        if (!available)
            AdLogger.log("Playable ads jars has be not improved, check please");
        return available;
    }

    public static boolean isPlayableInnerAvailable() {
        // A separate pair of Recommended classes gates PLAYABLEADS_INNER, independent of the check
        // in isPlayableAvailable.
        boolean available = Helper.hasClass("com.avidly.playablead.app.AvidlyPlayableRecommendedRewardAd")
                && Helper.hasClass("com.avidly.playablead.app.AvidlyPlayableRecommendedInterstitialAd");
        if (!available)
            AdLogger.log("Playable inner ads jars has be not improved, check please");
        return available;
    }

    public static boolean isChartboostAvailable() {
        boolean available = Helper.hasClass("com.chartboost.sdk.Chartboost");
        if (!available)
            AdLogger.log("Chartboost ads jars has be not improved, check please");
        return available;
    }

    public static boolean isIronsourceAvailable() {
        boolean available = Helper.hasClass("com.ironsource.mediationsdk.IronSource");
        if (!available)
            AdLogger.log("Ironsource ads jars has be not improved, check please");
        return available;
    }

    public static boolean isVkAvailable() {
        boolean available = Helper.hasClass("com.my.target.ads.InterstitialAd");
        if (!available)
            AdLogger.log("VK ads jars has be not improved, check please");
        return available;
    }

    public static boolean isBatmobiAvailable() {
        boolean available = Helper.hasClass("com.batmobi.BatmobiLib");
        if (!available)
            AdLogger.log("Batmobi ads jars has be not improved, check please");
        return available;
    }

    public static boolean isInmobiAvailable() {
        boolean available = Helper.hasClass("com.inmobi.sdk.InMobiSdk");
        if (!available)
            AdLogger.log("Inmobi ads jars has be not improved, check please");
        return available;
    }

    /**
     * Only isDapVdAvailable calls this probe, as the second half of the DAP requirement.
     */
    public static boolean isDapCwAvailable() {
        boolean available = Helper.hasClass("com.duapps.ad.base.DuAdNetwork");
        if (!available)
            AdLogger.log("Dap cw ads jars has be not improved, check please");
        return available;
    }

    public static boolean isDapVdAvailable() {
        boolean available = Helper.hasClass("com.duapps.ad.video.DuVideoAdSDK");
        if (!available)
            AdLogger.log("Dap vd ads jars has be not improved, check please");
        // DAP counts as available only when both DuVideoAdSDK and DuAdNetwork are found; the
        // second probe and its log are skipped when the first class is missing.
        return available && isDapCwAvailable();
    }

    public static boolean isMaioAvailable() {
        boolean available = Helper.hasClass("jp.maio.sdk.android.MaioAds");
        if (!available)
            AdLogger.log("Maio ads jars has be not improved, check please");
        return available;
    }

    public static boolean isNendAvailable() {
        boolean available = Helper.hasClass("net.nend.android.NendAdRewardedVideo");
        if (!available)
            AdLogger.log("Nend ads jars has be not improved, check please");
        return available;
    }

    public static boolean isOnewayAvailable() {
        boolean available = Helper.hasClass("mobi.oneway.sdk.OnewaySdk");
        if (!available)
            AdLogger.log("Oneway ads jars has be not improved, check please");
        return available;
    }

    public static boolean isDomobAvailable() {
        boolean available = Helper.hasClass("com.evtatro.android_independent_video_sdk.IndependentVideoManager");
        if (!available)
            AdLogger.log("Domob ads jars has be not improved, check please");
        return available;
    }

    public static boolean isGdtAvailable() {
        boolean available = Helper.hasClass("com.qq.e.ads.interstitial.InterstitialAD");
        if (!available)
            AdLogger.log("GDT ads jars has be not improved, check please");
        return available;
    }

    public static boolean isYouappiAvailable() {
        boolean available = Helper.hasClass("com.youappi.sdk.YouAPPi");
        if (!available)
            AdLogger.log("YOUAPPI ads jars has be not improved, check please");
        // As with Vungle, YouAPPi also requires Gson, and Gson is probed only after the YouAPPi
        // class was found.
        return available && isGsonAvailable();
    }

    public static boolean isTapjoyAvailable() {
        boolean available = Helper.hasClass("com.tapjoy.Tapjoy");
        if (!available)
            AdLogger.log("TAPJOY ads jars has be not improved, check please");
        return available;
    }

    /**
     * Shared by isVungleAvailable and isYouappiAvailable, and used directly for the exact jar name
     * dex_support_gson27.jar.
     */
    public static boolean isGsonAvailable() {
        boolean available = Helper.hasClass("com.google.gson.Gson");
        if (!available)
            AdLogger.log("GSON jars has be not improved, check please");
        return available;
    }

}
