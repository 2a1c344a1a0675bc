/*
 * Formats ad lifecycle messages and passes them to Reporter, which logs them only in debug mode.
 * Load messages get a reward-video or interstitial prefix from a flag. Show, click and close
 * messages always use the interstitial prefix, and the log methods use a banner prefix.
 */
package com.up.ads.reporter;

public class AdReporter {

    /**
     * Picks the message prefix. For example, reportLoaded(true, ..., "ok", ...) produces
     * "[RewardVideo] loaded: ok".
     */
    private static String type(boolean isRewardVideo) {
        return isRewardVideo ? "[RewardVideo] " : "[Interstitial] ";
    }

    public static void reportLoading(boolean isRewardVideo, String adId, String affName, String msg, String requestId) {
        // adId goes into Reporter's placement slot, so load lines show the ad ID where other lines
        // show the placement.
        Reporter.report(adId, affName, requestId, type(isRewardVideo) + "loading: " + msg);
    }

    public static void reportLoaded(boolean isRewardVideo, String adId, String affName, String msg, String requestId) {
        Reporter.report(adId, affName, requestId, type(isRewardVideo) + "loaded: " + msg);
    }

    public static void reportError(boolean isRewardVideo, String adId, String affName, String msg, String requestId) {
        Reporter.report(adId, affName, requestId, type(isRewardVideo) + "error: " + msg);
    }

    public static void reportNotFound(boolean isRewardVideo, String adId, String affName, String msg, String requestId) {
        Reporter.report(adId, affName, requestId, type(isRewardVideo) + "not found: " + msg);
    }

    /**
     * The prefix is fixed to interstitial; these methods take no ad-kind flag.
     */
    public static void reportWillShow(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Interstitial] show: " + msg);
    }

    public static void reportDisplayed(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Interstitial] displayed: " + msg);
    }

    public static void reportClick(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Interstitial] click: " + msg);
    }

    public static void reportClose(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Interstitial] close: " + msg);
    }

    // 以下三个由游戏引擎侧回传
    public static void reportILDidShow(String placement, String affName, String msg, String requestId) {
        // Engine-side events are labelled "engine did" to tell them apart from the SDK's own show,
        // click and close lines.
        Reporter.report(placement, affName, requestId, "[Interstitial] engine did show: " + msg);
    }

    public static void reportILDidClick(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Interstitial] engine did click: " + msg);
    }

    public static void reportILDidClose(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Interstitial] engine did close: " + msg);
    }

    // 横幅广告
    public static void logBegin(String placement, String affName, String msg, String requestId) {
        // Banner lines use the same Reporter call with a banner prefix; nothing here tracks banner
        // state.
        Reporter.report(placement, affName, requestId, "[Banner] load: " + msg);
    }

    public static void logSuccess(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Banner] loaded: " + msg);
    }

    public static void logFailure(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Banner] error: " + msg);
    }

    public static void logShow(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Banner] show: " + msg);
    }

    public static void logClick(String placement, String affName, String msg, String requestId) {
        Reporter.report(placement, affName, requestId, "[Banner] click: " + msg);
    }
}
