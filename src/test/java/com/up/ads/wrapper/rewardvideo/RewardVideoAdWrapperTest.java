/*
 * Checks RewardVideoAdWrapper end to end: falling back to the first ready network, each configured
 * network's load and show path, two placements of one network at once, the 60-second limit on new
 * fills, and retries of networks that never fill. newWrapper attaches a BaseAdListener that
 * appends to calls, and the tests compare the full ordered list. Where a network never reports a
 * click by itself, the test reads the adapter's private listener field by reflection and calls it
 * directly. Fill timing is read and rewritten through ParallelRequestStrategy's private
 * lastFillTime; the tests rely on RequestStrategyFactory.create returning the strategy the wrapper
 * actually uses.
 */
package com.up.ads.wrapper.rewardvideo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.evtatro.android_independent_video_sdk.custom_view.CustomVideoView;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;
import com.up.ads.UPAdsTestBase;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.strategy.ParallelRequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.youappi.sdk.ads.YARewardedVideoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdWrapperTest extends UPAdsTestBase {
    private final List<String> calls = new ArrayList<>();
    private StandInServer videoServer;

    @After
    public void stopVideoServer() {
        if (videoServer != null) {
            videoServer.stop();
        }
    }

    private RewardVideoAdWrapper newWrapper(String placement) {
        RewardVideoAdWrapper ad = new RewardVideoAdWrapper(activity, placement);
        ad.setAdListener(new BaseAdListener() {
            public void onAdOpened() { calls.add("opened"); }
            public void onAdClosed() { calls.add("closed"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdRewarded() { calls.add("rewarded"); }
        });
        return ad;
    }

    @Test
    public void showsTheFirstReadyNetworkAndPassesItsCallsOn() throws Exception {
        // "reward": vk (bad slot id, no fill), then dap
        RewardVideoAdWrapper ad = newWrapper("reward");
        // The placement becomes ready once any of its networks fills; here that is dap, since vk
        // gets no fill.
        waitFor(ad::isReady);
        // The dap adapter is fetched by its loaded key before show, so the click can be sent
        // through it.
        AdAdapter dap = LoadManager.getInstance().getLoadedAdapter("dap_reward_video");
        ad.show();
        // a tap while the video plays, as the network reports it (the stand-ins never tap)
        Field adCallback = AdAdapter.class.getDeclaredField("adCallback");
        adCallback.setAccessible(true);
        ((BaseAdListener) adCallback.get(dap)).onAdClicked();
        waitFor(() -> calls.contains("closed"));
        // The forced click is recorded before show's opened, and dap reports rewarded before
        // closed.
        assertEquals(List.of("clicked", "opened", "rewarded", "closed"), calls);
    }

    @Test
    public void everyNetworkLoadsAndShowsThroughItsSdk() throws Exception {
        // Only the domob round needs the server, but it must be running before that network's
        // wrapper loads.
        startVideoServer();
        Map<String, List<String>> seen = new LinkedHashMap<>();
        // Each network name is also a placement name in the config; calls is cleared each round
        // and a copy of it is stored in seen.
        for (String network : new String[]{"centrixlink", "chartboost", "dap", "domob", "unity", "vk", "vungle", "youappi", "youlan"}) {
            calls.clear();
            RewardVideoAdWrapper ad = newWrapper(network);
            // vungle: a second placement loads while the first starts the SDK
            RewardVideoAdWrapper other = network.equals("vungle") ? new RewardVideoAdWrapper(activity, "vungle2") : ad;
            // Waits for the fill time to be recorded first, because asking isReady before it would
            // start a second fill.
            waitFor(() -> filled(network));
            // ready only once LoadManager got the adapter's load result under the AdInfo's key
            waitFor(() -> ad.isReady() && other.isReady());
            // Fetched every round but used only in the youappi round.
            AdAdapter youappi = LoadManager.getInstance().getLoadedAdapter("youappi_yap1");
            ad.show();
            if (network.equals("youappi")) {
                // a tap while the video plays, as YouAppi reports it (the stand-in never taps): the video stays open
                Field listener = youappi.getClass().getDeclaredField("listener");
                listener.setAccessible(true);
                ((YARewardedVideoAd.RewardedVideoAdListener) listener.get(youappi)).onAdClick("yap1");
            }
            if (network.equals("domob")) {
                // Domob shows its video in an activity, which has to be driven by hand.
                playDomobVideo();
            }
            waitFor(() -> calls.contains("closed"));
            // A copy is stored because calls is cleared at the start of the next round.
            seen.put(network, new ArrayList<>(calls));
        }
        // LinkedHashMap keeps the loop order, so one string comparison checks every network's
        // sequence: only dap rewards, and only youappi records a click, which comes before opened.
        assertEquals("{centrixlink=[opened, closed], chartboost=[opened, closed], dap=[opened, rewarded, closed], "
                + "domob=[opened, closed], unity=[opened, closed], vk=[opened, closed], vungle=[opened, closed], "
                + "youappi=[clicked, opened, closed], youlan=[opened, closed]}", seen.toString());
        // The first ad request to the video server must carry pid=pub-1 in its query.
        assertTrue(videoServer.getRequests("/video/ad").get(0).query.contains("pid=pub-1"));
    }

    @Test
    public void twoPlacementsOfOneNetworkEachGetTheirOwnCalls() {
        // unity's "rewardedVideo" and "video": the second loads while the first starts the SDK
        RewardVideoAdWrapper ad = newWrapper("unity");
        // "level" is the placement for unity's second slot, with its own listener whose entries
        // are prefixed with "level".
        RewardVideoAdWrapper level = new RewardVideoAdWrapper(activity, "level");
        level.setAdListener(new BaseAdListener() {
            public void onAdOpened() { calls.add("level opened"); }
            public void onAdClosed() { calls.add("level closed"); }
            public void onAdClicked() { calls.add("level clicked"); }
            public void onAdRewarded() { calls.add("level rewarded"); }
        });
        // Both fill times must be recorded before isReady is asked, for the reason given on
        // filled.
        waitFor(() -> filled("unity") && filled("level"));
        waitFor(() -> ad.isReady() && level.isReady());
        ad.show();
        // Shown back to back; the expected list proves each wrapper gets only its own events, with
        // ad's events ending before level's begin.
        level.show();
        waitFor(() -> calls.contains("level closed"));
        assertEquals(List.of("opened", "closed", "level opened", "level closed"), calls);
    }

    @Test
    public void rewardVideoFillsAtMostOnceIn60Seconds() throws Exception {
        RewardVideoAdWrapper ad = newWrapper("vk");
        // vk_9100 is the loaded key of vk's adapter for this placement.
        waitFor(() -> LoadManager.getInstance().getLoadedAdapter("vk_9100") != null);
        advance(1000);
        ad.show();
        // closing and isReady ask for a new fill: refused, the last one is less than 60 s old
        waitFor(() -> calls.contains("closed"));
        advance(1000);
        // After the show the ad is used up, and the refill that isReady asks for is refused, so
        // the placement is not ready.
        assertFalse(ad.isReady());
        advance(1000);
        // One load start even after the extra second, proving the refill requests from close and
        // from isReady were both refused.
        assertEquals(1, loadStarts("vk_9100"));

        Field lastFill = ParallelRequestStrategy.class.getDeclaredField("lastFillTime");
        lastFill.setAccessible(true);
        Object strategy = RequestStrategyFactory.create(OnlineConfig.getInstance().getConfig("REWARDVIDEO_vk"));
        // Moves the last fill 60001 ms into the past, 1 ms outside the 60-second window, so the
        // next request may fill again.
        lastFill.setLong(strategy, System.currentTimeMillis() - 60001);
        // Called only to request a refill; the result is ignored.
        ad.isReady();
        waitFor(() -> loadStarts("vk_9100") >= 2);
        advance(1000);
        // Exactly 2 once time has passed: the refill starts once, not once per request.
        assertEquals(2, loadStarts("vk_9100"));
    }

    @Test
    public void failingNetworksAreRetriedAndThePlacementNeverTurnsReady() {
        // "none": vk and dap without fill; maxRetryCount 2, retryDelays 1 s then 5 s
        RewardVideoAdWrapper ad = newWrapper("none");
        // the fill time is taken on the load thread: asking isReady() before it would fill twice
        waitFor(() -> loadStarts("vk_y") + loadStarts("dap_reward_video") > 0);
        // Up to 40 steps of 500 ms (20 s) until the two networks together have started 6 loads, 3
        // each (the first try plus maxRetryCount 2); isReady must stay false at every step.
        for (int i = 0; i < 40 && loadStarts("vk_y") + loadStarts("dap_reward_video") < 6; i++) {
            assertFalse(ad.isReady());
            advance(500);
        }
        // A further 70 s, past the 60-second fill window, must leave both counts at 3, proving
        // retries stop after maxRetryCount.
        advance(70000);
        assertEquals(3, loadStarts("vk_y"));
        assertEquals(3, loadStarts("dap_reward_video"));
        assertFalse(ad.isReady());
        // A placement that never became ready shows nothing, even after another second.
        ad.show();
        advance(1000);
        assertTrue(calls.isEmpty());
    }

    /** The fill time is taken on the load thread: asking isReady() before it would fill twice. */
    private static boolean filled(String placement) {
        try {
            Field lastFill = ParallelRequestStrategy.class.getDeclaredField("lastFillTime");
            lastFill.setAccessible(true);
            // lastFillTime is 0 until a fill time is recorded, so > 0 means the first fill has
            // started; getLong needs the factory to return a ParallelRequestStrategy for the
            // placement's REWARDVIDEO_ config.
            return lastFill.getLong(RequestStrategyFactory.create(OnlineConfig.getInstance().getConfig("REWARDVIDEO_" + placement))) > 0;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError so the lambdas passed to waitFor need no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Domob's backend: the video SDK's test data, served with the server's address in place of ${server}. */
    private void startVideoServer() throws Exception {
        // The temporary directory is the server's root; files are written under its video/ folder.
        File dir = Files.createTempDirectory("video-server").toFile();
        videoServer = new StandInServer(dir);
        // Each pair is the served name and then the resource name under /video/.
        for (String[] file : new String[][]{{"config", "config.json"}, {"ad", "ad.json"}, {"sample.mp4", "sample.mp4"}}) {
            byte[] bytes;
            try (InputStream in = getClass().getResourceAsStream("/video/" + file[1])) {
                bytes = in.readAllBytes();
            }
            if (file[1].endsWith(".json")) {
                // Only the JSON files carry ${server}, which is replaced by the server's URL; the
                // video is written byte for byte.
                bytes = new String(bytes, UTF_8).replace("${server}", videoServer.getUrl()).getBytes(UTF_8);
            }
            File out = new File(dir, "video/" + file[0]);
            // Creates dir/video before the first write, which would fail otherwise.
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), bytes);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // The package info is read with GET_META_DATA so metaData is filled in; after the change
        // it is installed again through the shadow package manager, so later metadata lookups see
        // DOMOB_SERVER_URL.
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        info.applicationInfo.metaData.putString("DOMOB_SERVER_URL", videoServer.getUrl());
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    /** The video page domob's SDK started: the video gets ready and plays, then the user leaves the page. */
    private void playDomobVideo() {
        // Consumes the intent the SDK started on the test activity and builds the video page from
        // it through setup.
        ActivityController<DvxVideoActivity> page = Robolectric.buildActivity(DvxVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        CustomVideoView video = find(page.get().getWindow().getDecorView());
        // Calls the video view's prepared listener with a new MediaPlayer, as if the video had
        // become ready.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Pause, stop and destroy copy the user leaving the page; the expected domob calls are
        // opened then closed, with no reward.
        page.pause().stop().destroy();
    }

    /**
     * Depth-first search of the view tree; returns the first CustomVideoView found, or null if
     * there is none, and a plain View ends the loop at once.
     */
    private static CustomVideoView find(View view) {
        if (view instanceof CustomVideoView) {
            return (CustomVideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CustomVideoView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
