package com.up.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.up.ads.UPAdsTestBase;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.manager.config.AdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.tool.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rules under the interstitial job, on placement "rules" of the test config. */
@RunWith(RobolectricTestRunner.class)
public class LoadRulesTest extends UPAdsTestBase {
    /**
     * Callback outcomes, in the order they arrived.
     */
    private final List<String> calls = new ArrayList<>();

    private LoadCallback recorder(final String name) {
        return new LoadCallback() {
            public void onLoaded(Object adInfo) { calls.add(name + " loaded " + adInfo); }
            public void onError(Object adInfo, String message) { calls.add(name + " error " + adInfo + ": " + message); }
        };
    }

    private AdConfig rules() {
        return OnlineConfig.getInstance().getConfig("INTERSTITIAL_rules");
    }

    @Test
    public void triggerIntervalAndDailyMaximum() {
        TriggerParam trigger = rules().getTriggerParam();
        // interval 1: every other isReady may show; at most 2 shows a day
        assertFalse(trigger.canShow());
        assertTrue(trigger.canShow());
        trigger.recordShown();
        assertFalse(trigger.canShow());
        assertTrue(trigger.canShow());
        trigger.recordShown();
        assertFalse(trigger.canShow());
        assertFalse(trigger.canShow());
        // Show counts are kept per day number since the epoch, for example ms 1,641,600,000,000 /
        // 86,400,000 = day 19000. The next day's key starts at 0.
        long day = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        assertEquals(2, SpHelper.getInt(activity, "INTERSTITIAL_rules_shown_" + day));
        assertEquals(0, SpHelper.getInt(activity, "INTERSTITIAL_rules_shown_" + (day + 1)));
    }

    @Test
    public void loadManagerLoadedCachedLoadingTimeoutAndFactoryNull() {
        LoadManager lm = LoadManager.getInstance();
        List<AdInfo> infos = rules().getAffInfoList();
        // Indexes into the placement's list in the test config.
        AdInfo ok = infos.get(1), silent = infos.get(3), admob = infos.get(4);

        lm.putAdToLoad(activity, rules(), ok, recorder("a"));
        waitFor(() -> calls.contains("a loaded inner_ok"));
        // loaded: answered at once, no second load
        lm.putAdToLoad(activity, rules(), ok, recorder("b"));
        assertTrue(calls.contains("b loaded inner_ok"));
        // cached: out of the loaded map but still valid in the cache
        lm.getLoadedAdapters().clear();
        lm.putAdToLoad(activity, rules(), ok, recorder("c"));
        assertTrue(calls.contains("c loaded inner_ok"));
        // Requests a, b and c together started only one real load.
        assertEquals(1, loadStarts("inner_ok"));

        // factory null: no adapter for admob interstitials
        lm.putAdToLoad(activity, rules(), admob, recorder("d"));
        assertTrue(calls.contains("d error admob_none: adapter_factory_return_null"));

        // a load that fails at once (placement 0), then 30 s later one that never answers:
        // the first load's timeout does not end the second one
        silent.appKey = "dapkey";
        silent.placementId = "0";
        lm.putAdToLoad(activity, rules(), silent, recorder("x"));
        // Five calls means a, b, c, d and then x.
        waitFor(() -> calls.size() == 5);
        assertTrue(calls.toString(), calls.get(4).startsWith("x error dap_silent: "));
        silent.appKey = null;
        silent.placementId = "8008";
        // This gap of 30 s puts the first load's 60 s timeout in the middle of the second load.
        advance(30000);

        // loading: a network that never answers is not loaded twice, and times out after 60 s
        lm.putAdToLoad(activity, rules(), silent, recorder("e"));
        lm.putAdToLoad(activity, rules(), silent, recorder("f"));
        assertEquals(2, loadStarts("dap_8008"));
        // At 59 s neither waiting request has timed out. At 60.5 s both e and f have.
        advance(59000);
        assertFalse(calls.toString(), calls.contains("e error dap_silent: adapter load time out"));
        advance(1500);
        waitFor(() -> calls.contains("e error dap_silent: adapter load time out")
                && calls.contains("f error dap_silent: adapter load time out"));
    }

    @Test
    public void parallelCountWaitQueueRetriesAndPeekOrder() {
        RequestStrategy<AdAdapter> strategy = RequestStrategyFactory.create(rules());
        strategy.load(activity);
        // parallel 1: inner_bad fails, the wait queue's head inner_ok takes its place
        waitFor(() -> LoadManager.getInstance().getLoadedAdapter("inner_ok") != null);

        // inner_bad is retried twice, after 1 s and after 5 s more
        List<Long> starts = new ArrayList<>();
        long t0 = SystemClock.uptimeMillis();
        // Polls for up to 400 steps of 50 ms and records the looper time of each new inner_bad
        // start.
        for (int i = 0; i < 400 && starts.size() < 3; i++) {
            if (loadStarts("inner_bad") > starts.size()) {
                starts.add(SystemClock.uptimeMillis() - t0);
            }
            advanceQuick(50);
        }
        // Running 70 s more would reveal a fourth inner_bad start if one were scheduled.
        advance(70000);
        assertEquals(3, loadStarts("inner_bad"));
        assertTrue(starts.toString(), starts.get(1) - starts.get(0) >= 1000 && starts.get(2) - starts.get(1) >= 5000);
        // no more refills than failures of first tries: dap_rules stays waiting
        assertEquals(0, loadStarts("dap_7007"));
        assertNull(LoadManager.getInstance().getLoadedAdapter("dap_7007"));

        // peek: the show_order platform first (type 2), else the list order (type 3)
        LoadManager.getInstance().putAdToLoad(activity, rules(), rules().getAffInfoList().get(2), recorder("g"));
        waitFor(() -> LoadManager.getInstance().getLoadedAdapter("dap_7007") != null);
        AdAdapter byShowOrder = strategy.peek(activity, "dap", false);
        assertEquals("dap_rules", byShowOrder.getAdInfo().displayName);
        assertEquals(2, byShowOrder.getResType());
        AdAdapter byList = strategy.peek(activity, null, false);
        assertEquals("inner_ok", byList.getAdInfo().displayName);
        assertEquals(3, byList.getResType());
    }

    /**
     * Moves the looper forward, then sleeps 5 ms of real time so background threads can post their
     * results.
     */
    private static void advanceQuick(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        sleep(5);
    }
}
