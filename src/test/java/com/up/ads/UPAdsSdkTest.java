/*
 * Checks the UPAds SDK against the server prepared in UPAdsTestBase, whose setup has already
 * called init and waited for the config. One test follows init through one GET of the online
 * config, its cached file, analytics uploads, and a restart without a server address that reads
 * the cache. The other checks the values parsed from the served config.
 */
package com.up.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.config.RewardVideoConfig;
import com.up.ads.manager.config.SceneAdConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.trigger.TriggerParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UPAdsSdkTest extends UPAdsTestBase {

    /**
     * Setup's init fetched the config once and waited for it, so exactly one GET is expected here.
     */
    @Test
    public void initLoadsTheOnlineConfigFromTheServerAndCachesIt() throws Exception {
        assertEquals(1, server.getRequests(OnlineConfig.CONFIG_PATH).size());
        assertEquals("GET", server.getRequests(OnlineConfig.CONFIG_PATH).get(0).method);
        assertEquals(activity, UPAdsSdk.getContext());
        assertTrue(System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < DateUtils.MINUTE_IN_MILLIS);
        // The cache file is written in the background, so it is polled for.
        waitFor(() -> new File(activity.getFilesDir(), "up_online_config.json").exists());
        // analytics started: SDK events (TrackingHelper) are uploaded
        new com.up.ads.wrapper.interstitial.InterstitialAdWrapper(activity, "main");
        // uploaded() nudges the analytics dispatcher on each poll until the event key appears in
        // an upload.
        waitFor(() -> uploaded("_NEW_IL_LOAD"));

        // next start without a server setting: the cached copy is used, no request is made
        resetStatics();
        setServerUrl(null);
        UPAdsSdk.init(activity);
        assertEquals(5, OnlineConfig.getInstance().getConfig("INTERSTITIAL_main").getAffInfoList().size());
        assertEquals(1, server.getRequests(OnlineConfig.CONFIG_PATH).size());
    }

    @Test
    public void onlineConfigParsing() {
        OnlineConfig config = OnlineConfig.getInstance();
        assertTrue(config.autoPreload);
        assertFalse(config.staggeredLoadEnabled);

        AdConfig main = config.getConfig("INTERSTITIAL_main");
        assertEquals("main", main.getAdId());
        assertEquals(AdType.INTERSTITIAL, main.getAdType());
        assertTrue(main.isShowRemoveMsg());
        // -1 for "main" against 1 for "rules" checks that the parallel count is read per config.
        assertEquals(-1, main.getParallelCount());
        assertNull(main.getTriggerParam());
        AdInfo dap = main.getAffInfoList().get(1);
        assertEquals("dap", dap.platformName);
        assertEquals("dap_main", dap.displayName);
        assertEquals("dapkey", dap.appKey);
        assertEquals("dap_3003", dap.getAdKey());
        assertTrue(dap.enabled);
        // the list getters hand out copies
        main.getAffInfoList().clear();
        assertEquals(5, main.getAffInfoList().size());

        AdConfig rules = config.getConfig("INTERSTITIAL_rules");
        assertEquals(1, rules.getParallelCount());
        TriggerParam trigger = rules.getTriggerParam();
        assertEquals("dap", trigger.getAltPlatform());

        assertTrue(config.getConfig("EXIT_quit") instanceof AdConfig);
        // Scene and reward-video configs are subclasses of AdConfig, returned through the same
        // getConfig lookup.
        assertEquals("boot", ((SceneAdConfig) config.getConfig("REWARDVIDEO_boot")).getScene());
        assertEquals(30, ((RewardVideoConfig) config.getConfig("REWARDVIDEO_level")).getDelay());
        assertNull(config.getConfig("INTERSTITIAL_nope"));

        assertEquals(2, SettingsManager.getInstance().getMaxRetryCount());
        assertEquals(1000, SettingsManager.getInstance().getRetryDelay(0));
        assertEquals(5000, SettingsManager.getInstance().getRetryDelay(7));
        // Counts the ad entries summed over all configs in the served file.
        assertEquals(46, config.getCurrentAffInfos().size());
    }
}
