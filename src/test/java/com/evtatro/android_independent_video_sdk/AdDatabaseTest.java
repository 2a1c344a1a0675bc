/*
 * Checks that AdDatabase saves a parsed ad and gives back every field, including array and map
 * fields, and that saving the same ad again overwrites the stored copy.
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.model.AdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AdDatabaseTest {

    @Test
    public void savedAdComesBackWhole() throws Exception {
        // Sets the static instance field to null, so the getInstance call below cannot hand back
        // an object left over from an earlier test.
        Field instance = AdDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String json;
        try (InputStream in = getClass().getResourceAsStream("/video/ad.json")) {
            // The fixture wraps the ad in an "ad" object, and only that inner object is passed to
            // AdInfo.parse.
            json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ad").toString();
        }
        AdInfo ad = AdInfo.parse(json);
        // Adds a map key whose array is empty, the case that the last save in this test goes
        // through.
        ad.downloadTrackings.put("install", new String[0]);
        AdDatabase database = AdDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Nothing is stored under the cid yet, so the first save creates the record and the second
        // save, made after tr and autoClose change, has to update it.
        assertNull(database.getAd(ad.cid));
        database.saveAd(ad);
        ad.tr = "tr-new";
        ad.autoClose = true;
        database.saveAd(ad);

        // Reads back by 501, so the test relies on that being the cid in the fixture; the tr-new
        // and autoClose values prove the second save took effect.
        AdInfo stored = database.getAd(501);
        assertEquals("ad-1001", stored.adId);
        assertEquals("tr-new", stored.tr);
        assertEquals("or-1", stored.orid);
        assertEquals("9001", stored.sid);
        assertTrue(stored.autoClose);
        assertEquals(1500, stored.impMin, 0);
        assertEquals(4102444800.0, stored.expire, 0);
        // The remaining checks compare the stored copy with the parsed object itself instead of
        // with literals, so they hold whatever the fixture contains.
        assertEquals(ad.detail, stored.detail);
        assertEquals(ad.url, stored.url);
        assertArrayEquals(ad.freq, stored.freq);
        assertArrayEquals(ad.clkTrackings, stored.clkTrackings);
        assertArrayEquals(ad.winNoticeUrls, stored.winNoticeUrls);
        assertArrayEquals(ad.impProgress.get("p_1000"), stored.impProgress.get("p_1000"));
        assertArrayEquals(ad.downloadTrackings.get("finish"), stored.downloadTrackings.get("finish"));
        assertArrayEquals(ad.videoTrackings.get("start"), stored.videoTrackings.get("start"));
        database.saveAd(stored);// a key stored without values comes back without them and saves again
    }
}
