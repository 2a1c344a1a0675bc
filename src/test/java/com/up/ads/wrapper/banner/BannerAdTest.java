/*
 * Tests banner and rectangle ads on several placements through host(). host() adds each banner's
 * view to one shared LinearLayout on the test activity and records the displayed and clicked calls
 * along with the child view shown each time. The tests cover display and click reporting, rotation
 * between loaded networks, a show delay, a rest after repeated load failures, waiting for
 * connectivity or wifi, and starting once the online config arrives. After each test, every hosted
 * banner is destroyed.
 */
package com.up.ads.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPAdsTestBase;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.reporter.Reporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends UPAdsTestBase {
    private final List<String> calls = new ArrayList<>();
    /**
     * The banner view's first child at each display; rotation checks compare these by identity.
     */
    private final List<View> shown = new ArrayList<>();
    /**
     * Every hosted banner, so destroyBanners can destroy them all after each test.
     */
    private final List<BannerAd> banners = new ArrayList<>();
    /**
     * Created on the first host() call and reused by later banners in the same test.
     */
    private LinearLayout layout;

    @After
    public void destroyBanners() {
        SdkFlags.debugEnabled = false;
        for (BannerAd banner : banners) {
            banner.destroy();
        }
        // Runs the work that destroy posts before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a host: puts the banner view in its layout and listens. */
    private <T extends BannerAd> T host(final T banner, final String name) {
        banners.add(banner);
        if (layout == null) {
            layout = new LinearLayout(activity);
            activity.setContentView(layout);
        }
        final ViewGroup view = (ViewGroup) banner.getBannerView();
        layout.addView(view);
        banner.setUpBannerAdListener(new UPBannerAdListener() {
            public void onDisplayed() {
                calls.add(name + " displayed");
                shown.add(view.getChildAt(0));
            }

            public void onClicked() {
                calls.add(name + " clicked");
            }
        });
        return banner;
    }

    private static List<String> reporterLines(String part) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Reporter.TAG)) {
            if (item.msg.contains(part)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void bannerAndRectangleShowAndReportClicks() {
        UPBannerAd banner = host(new UPBannerAd(activity, "home"), "banner");
        UPRectangleAd rectangle = host(new UPRectangleAd(activity, "home"), "rectangle");
        waitFor(() -> calls.contains("banner displayed") && calls.contains("rectangle displayed"));
        ViewGroup view = (ViewGroup) banner.getBannerView();
        assertEquals(View.VISIBLE, view.getVisibility());
        View ad = view.getChildAt(0);
        // The rectangle's ad view must have a larger minimum height than the banner's.
        assertTrue(((ViewGroup) rectangle.getBannerView()).getChildAt(0).getMinimumHeight() > ad.getMinimumHeight());

        ad.performClick();
        // Two display calls, in either order, then the click, so the click is at index 2.
        assertEquals(3, calls.size());
        assertEquals("banner clicked", calls.get(2));
        // uploaded (from the test base) waits for the show and click events to reach the server.
        waitFor(() -> uploaded("_NEW_BRA_SHOW") && uploaded("_NEW_BRA_CLICK"));

        // destroyed: the network's view is released and reports no more
        banner.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ad.performClick();
        // A click on the released view adds no second "banner clicked".
        assertEquals(1, calls.stream().filter("banner clicked"::equals).count());
    }

    @Test
    public void rotationShowDelayAndDestroy() throws Exception {
        SdkFlags.debugEnabled = true;
        // count 2: every interval (1 s) the next loaded network's view is shown; admob has no banner adapter
        UPBannerAd rotating = host(new UPBannerAd(activity, "rotate"), "rotate");
        waitFor(() -> shown.size() >= 3);
        // Consecutive shows must be different view objects; the first and third may come from the
        // same network.
        assertTrue(shown.get(0) != shown.get(1) && shown.get(1) != shown.get(2));
        List<String> shows = reporterLines("[Banner] show");
        // With count 2 the shows alternate a, b, a.
        assertTrue(shows.get(0), shows.get(0).contains("fb_rot_a"));
        assertTrue(shows.get(1), shows.get(1).contains("fb_rot_b"));
        assertTrue(shows.get(2), shows.get(2).contains("fb_rot_a"));

        // networks slower than the interval (no answer for 3.5 s): a tick with nothing loaded drops no loading network
        int loads = reporterLines("[Banner] load:").size();
        sleep(3500);
        // At most two new load lines in 3.5 s of real time means loading networks were not dropped
        // and reloaded on each 1 s tick.
        assertTrue(loads + " -> " + reporterLines("[Banner] load:"), reporterLines("[Banner] load:").size() <= loads + 2);

        rotating.destroy();
        advance(100);
        int count = shown.size();
        // 1.5 s of real time is longer than the 1 s interval, so a rotation still running would
        // add a show.
        sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, shown.size());

        // an hour's show delay: loaded and in place, but hidden and not displayed
        BannerAd late = host(new UPBannerAd(activity, "late"), "late");
        ViewGroup view = (ViewGroup) late.getBannerView();
        // Waits for the ad view to be placed; it must still be hidden and must never report a
        // display.
        waitFor(() -> view.getChildCount() == 1);
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(calls.contains("late displayed"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void networkFailingTenTimesRestsThirtyMinutes() throws Exception {
        SdkFlags.debugEnabled = true;
        UPRectangleAd rectangle = host(new UPRectangleAd(activity, "broken"), "broken");
        // Waits for at least 11 failures; the extra 2 s then shows that no twelfth load starts.
        waitFor(() -> reporterLines("loadBanner() fail").size() >= 11);
        advance(2000);
        // the failure after the 10th finds the count at 10: no more loads
        assertEquals(11, reporterLines("[Banner] load:").size());
        assertEquals(11, reporterLines("loadBanner() fail").size());
        assertTrue(calls.isEmpty());

        Field field = BannerAd.class.getDeclaredField("mResumeLoadMap");
        field.setAccessible(true);
        // The rest's end time is stored per network; end minus now must fall between 29 and 30
        // minutes, since the failure was a little earlier than now.
        long rest = ((Map<String, Long>) field.get(rectangle)).get("facebook") - System.currentTimeMillis();
        assertTrue(String.valueOf(rest), rest > 29 * DateUtils.MINUTE_IN_MILLIS && rest <= 30 * DateUtils.MINUTE_IN_MILLIS);
    }

    @Test
    public void loadingWaitsForTheNetworkAndForWifi() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // A null active network means offline; the mobile info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        host(new UPBannerAd(activity, "home"), "banner");
        host(new UPBannerAd(activity, "wifi"), "wifi");
        advance(1000);
        assertTrue(calls.isEmpty());

        // mobile network back: the banner loads, the wifi-only one keeps waiting
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Setting the info is not enough: the broadcast is what lets the SDK notice the change.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(300);
        waitFor(() -> calls.contains("banner displayed"));
        advance(1000);
        assertFalse(calls.contains("wifi displayed"));
        // mobile again (a reconnect): the wifi-only one keeps waiting for wifi
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(1000);

        // A connected wifi network: type TYPE_WIFI, subtype 0, available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(300);
        waitFor(() -> calls.contains("wifi displayed"));
    }

    @Test
    public void unknownPlacementStartsWhenTheConfigArrives() throws Exception {
        // a first start (nothing cached) without the server's address: no config yet
        Field instance = OnlineConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<OnlineConfig> c = OnlineConfig.class.getDeclaredConstructor();
        c.setAccessible(true);
        // Replaces the OnlineConfig singleton with a new instance built through the private
        // constructor, and the next line removes its cached file, so nothing is known at init.
        instance.set(null, c.newInstance());
        new File(activity.getFilesDir(), "up_online_config.json").delete();
        setServerUrl(null);
        UPAdsSdk.init(activity);
        UPBannerAd banner = host(new UPBannerAd(activity, "home"), "banner");
        advance(1000);
        assertTrue(calls.isEmpty());
        assertEquals(View.GONE, banner.getBannerView().getVisibility());

        setServerUrl(server.getUrl());
        // With the address back, a connectivity broadcast makes the SDK fetch the config and start
        // the banner.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> calls.contains("banner displayed"));
        assertEquals(View.VISIBLE, banner.getBannerView().getVisibility());
        // One config request from the base setup and one after the broadcast.
        assertEquals(2, server.getRequests(OnlineConfig.CONFIG_PATH).size());
    }
}
