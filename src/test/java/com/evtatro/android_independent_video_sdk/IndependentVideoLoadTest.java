/*
 * Tests of ad loading through the video manager. They cover init fetching the config and an ad,
 * storing the ad and caching its video, and a later check that is answered from the cache. They
 * also cover how a no-ad answer, HTTP and data errors, and expired ads are reported.
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.model.AdInfo;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class IndependentVideoLoadTest extends VideoSdkTestBase {

    @Test
    public void initLoadsConfigAndAdStoresItAndDownloadsTheVideo() throws Exception {
        loadAd();

        // One ad request carries pid=pub-1 and one carries reason=4; the video file is requested
        // as well.
        assertTrue(requested("/video/config", null));
        assertTrue(requested("/video/ad", "pid=pub-1"));
        assertTrue(requested("/video/ad", "reason=4"));
        assertTrue(requested("/video/sample.mp4", null));
        // The cached file is named 7.mp4; 7 is the rid value from the ad fixture, which the second
        // test removes.
        File video = new File(activity.getCacheDir(), "independent_video/7.mp4");
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "video/sample.mp4").toPath()), Files.readAllBytes(video.toPath()));
        AdInfo stored = AdDatabase.getInstance(activity).getAd(501);
        assertEquals("ad-1001", stored.adId);
        waitFor("video download reports", () -> requested("/video/report", "event=end"));

        // a second check finds the cached video without asking for another ad
        int adRequests = server.getRequests("/video/ad").size();
        // The ad-request count taken before the check must be unchanged after it, so the cached
        // video answered without a new request.
        calls.clear();
        manager.checkVideoAvailable(activity);
        waitFor("cache answer", () -> calls.contains("videoVailable:VideoStateFinishedCache"));
        assertEquals(adRequests, server.getRequests("/video/ad").size());
    }

    @Test
    public void code4000MeansNoAdWhileOtherFailuresAreLoadErrors() throws Exception {
        // serve swaps the ad response for the no-ad fixture before init runs.
        serve("video/ad", "ad_none.json");
        manager.init(activity, "pub-1", false);
        waitFor("no-ad answer", () -> calls.contains("videoVailable:VideoStateNoExist"));

        calls.clear();
        // Deleting the served file makes the server answer 404, and that status appears in the
        // error message.
        new File(dataDir, "video/ad").delete();
        manager.checkVideoAvailable(activity);
        waitFor("load error", () -> calls.contains("videoDidLoadError:HTTP 404"));
        // An HTTP failure must be reported as a load error only, not also as no ad.
        assertFalse(calls.contains("videoVailable:VideoStateNoExist"));

        // an ad whose url names no video id is a load error too
        serve("video/ad", "ad.json");
        Path ad = new File(dataDir, "video/ad").toPath();
        // Rewrites the served ad without its rid=7 parameter.
        Files.write(ad, new String(Files.readAllBytes(ad), StandardCharsets.UTF_8).replace("rid=7&", "").getBytes(StandardCharsets.UTF_8));
        manager.checkVideoAvailable(activity);
        waitFor("bad ad answer", () -> calls.contains("videoDidLoadError:广告数据错误"));
    }

    @Test
    public void expiredAdIsNotPlayed() throws Exception {
        serve("video/ad", "ad_expired.json");
        manager.init(activity, "pub-1", false);
        // The expired ad is refused with an error, its video is never fetched and nothing is
        // stored under 502.
        waitFor("expired ad refused", () -> calls.contains("videoDidLoadError:无可播视频"));

        assertFalse(requested("/video/sample.mp4", null));
        assertNull(AdDatabase.getInstance(activity).getAd(502));

        // an ad that has expired once cached is not played either: the page asks for the next ad and plays that
        serve("video/ad", "ad.json");
        loadAd();
        // Until a reason=3 ad request has been made, every availability answer forces the current
        // ad's expire to 1, so the cached ad is expired by the time the page opens.
        manager.addIndependentVideoListener(new IndependentVideoListener() {
            public void videoDidStartLoad() {}
            public void videoDidFinishLoad(boolean success) {}
            public void videoDidLoadError(String errorMsg) {}
            public void videoWillPresent() {}
            public void videoDidClosed() {}
            public void videoCompletePlay() {}
            public void videoPlayError(String errorMsg) {}
            public void videoVailable(IndependentVideoAvailableState state) {
                if (!requested("/video/ad", "reason=3")) {
                    AdManager.getInstance(activity).getCurrentVideo().expire = 1;
                }
            }
        });
        present();
        // Passes only when the page has asked for a reason=3 ad and a new load has started.
        waitFor("next ad played", () -> requested("/video/ad", "reason=3") && calls.contains("videoDidStartLoad"));
    }
}
