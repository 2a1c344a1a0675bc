package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.model.AdInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class IndependentVideoLoadTest extends VideoSdkTestBase {

    @Test
    public void initLoadsConfigAndAdStoresItAndDownloadsTheVideo() throws Exception {
        loadAd();

        assertTrue(requested("/video/config", null));
        assertTrue(requested("/video/ad", "pid=pub-1"));
        assertTrue(requested("/video/ad", "reason=4"));
        assertTrue(requested("/video/sample.mp4", null));
        File video = new File(activity.getCacheDir(), "independent_video/7.mp4");
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "video/sample.mp4").toPath()), Files.readAllBytes(video.toPath()));
        AdInfo stored = AdDatabase.getInstance(activity).getAd(501);
        assertEquals("ad-1001", stored.adId);
        waitFor("video download reports", () -> requested("/video/report", "event=end"));

        // a second check finds the cached video without asking for another ad
        int adRequests = server.getRequests("/video/ad").size();
        calls.clear();
        manager.checkVideoAvailable(activity);
        waitFor("cache answer", () -> calls.contains("videoVailable:VideoStateFinishedCache"));
        assertEquals(adRequests, server.getRequests("/video/ad").size());
    }

    @Test
    public void code4000MeansNoAdWhileOtherFailuresAreLoadErrors() throws Exception {
        serve("video/ad", "ad_none.json");
        manager.init(activity, "pub-1", false);
        waitFor("no-ad answer", () -> calls.contains("videoVailable:VideoStateNoExist"));

        calls.clear();
        new File(dataDir, "video/ad").delete();
        manager.checkVideoAvailable(activity);
        waitFor("load error", () -> calls.contains("videoDidLoadError:HTTP 404"));
        assertFalse(calls.contains("videoVailable:VideoStateNoExist"));
    }

    @Test
    public void expiredAdIsNotPlayed() throws Exception {
        serve("video/ad", "ad_expired.json");
        manager.init(activity, "pub-1", false);
        waitFor("expired ad refused", () -> calls.contains("videoDidLoadError:无可播视频"));

        assertFalse(requested("/video/sample.mp4", null));
        assertNull(AdDatabase.getInstance(activity).getAd(502));
    }
}
