/*
 * Tests the auction path on the interstitial placements "bid", "nobid" and "order". Each test
 * points the SDK at a fresh local server that answers from a temporary folder. The test writes
 * answer files into that folder and then checks the auction requests the server receives and the
 * lines logged by the bid response and by Reporter. Two tests check that loaded ads show in the
 * order the server's order answer gives, and that ids without an adapter are skipped.
 */
package com.up.ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPAdsTestBase;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.reporter.Reporter;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.wrapper.interstitial.InterstitialAdWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest extends UPAdsTestBase {
    private StandInServer auctionServer;
    private File answers;

    @Before
    public void serveAnswers() throws Exception {
        // the config is loaded; from here on the server answers from a folder each test writes
        answers = Files.createTempDirectory("auction").toFile();
        new File(answers, "upads").mkdir();
        auctionServer = new StandInServer(answers);
        // The config was loaded from the base server; from this point every request goes to the
        // new server.
        setServerUrl(auctionServer.getUrl());
        // A static flag, so stopAnswers turns it off again to keep it from carrying into later
        // tests.
        SdkFlags.debugEnabled = true;
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
    }

    @After
    public void stopAnswers() {
        auctionServer.stop();
        SdkFlags.debugEnabled = false;
    }

    private void answer(String name, String body) throws Exception {
        // Writes UTF-8 and replaces any earlier answer with the same name.
        Files.writeString(new File(answers, "upads/" + name).toPath(), body);
    }

    private List<StandInServer.Request> auctions(String platform) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request r : auctionServer.getRequests(AuctionRequest.AUCTION_PATH)) {
            // Relies on p being the first query parameter; the trailing "&" keeps, for example,
            // p=f from matching p=fb.
            if (r.query.startsWith("p=" + platform + "&")) {
                found.add(r);
            }
        }
        return found;
    }

    private static List<String> log(String tag, String part) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    private static String reqId(StandInServer.Request r) throws Exception {
        // The req_id of the first entry in the body's "d" array.
        return new org.json.JSONObject(r.body).getJSONArray("d").getJSONObject(0).getString("req_id");
    }

    @Test
    public void facebookBidWinsThenLoadsFromTheBid() throws Exception {
        answer("auction", "win");
        InterstitialAdWrapper ad = new InterstitialAdWrapper(activity, "bid");
        waitFor(ad::isReady);
        StandInServer.Request bid = auctions("f").get(0);
        assertEquals("p=f&u=1001_3003", bid.query);
        // The bid request body must carry "fi":0.
        assertTrue(bid.body, bid.body.contains("\"fi\":0"));
        assertEquals("win 1001_3003", log(FBAdBidResponse.TAG, "").get(0));

        ad.show();
        waitFor(() -> !log(Reporter.TAG, "displayed").isEmpty());
        // the ad shown keeps the request id the auction won with (a polled isReady may have bid twice)
        String shown = log(Reporter.TAG, "displayed").get(0);
        boolean won = false;
        for (StandInServer.Request request : auctions("f")) {
            // Reporter's display line starts with placement, name and request id, separated by " |
            // "; any of the auction requests' ids may be the winner.
            won |= shown.startsWith("bid | fb_bid | " + reqId(request) + " | ");
        }
        assertTrue(shown, won);
    }

    @Test
    public void failedBidOrAuctionRequestFallsBackToPlainLoad() {
        // empty app id: the bid fails
        InterstitialAdWrapper nobid = new InterstitialAdWrapper(activity, "nobid");
        waitFor(nobid::isReady);
        assertTrue(auctions("f").isEmpty());
        // no answer at the auction endpoint: the request fails
        InterstitialAdWrapper bid = new InterstitialAdWrapper(activity, "bid");
        waitFor(bid::isReady);
        assertFalse(auctions("f").isEmpty());
        assertTrue(log(FBAdBidResponse.TAG, "").isEmpty());
    }

    @Test
    public void auctionAnswerOtherThanWinNotifiesLoss() throws Exception {
        answer("auction", "lost");
        InterstitialAdWrapper ad = new InterstitialAdWrapper(activity, "bid");
        waitFor(() -> !log(FBAdBidResponse.TAG, "").isEmpty());
        // the lost bid ends the load as failed, without waiting for LoadManager's timeout
        waitFor(() -> !log(Reporter.TAG, "load fail, message: FacebookInterstitialAdapter bid lost").isEmpty());
        // Gives time for a second bid line to appear before the check that exactly one loss was
        // logged.
        advance(1000);
        assertEquals(List.of("loss 1001_3003"), log(FBAdBidResponse.TAG, ""));
        assertFalse(ad.isReady());
    }

    // loads dap, gdt, inmobi (config order), each wins its auction, the server orders them as given
    private InterstitialAdWrapper loadOrdered(String... order) throws Exception {
        answer("auction", "win");
        InterstitialAdWrapper ad = new InterstitialAdWrapper(activity, "order");
        Map<String, String> ids = new HashMap<>();
        // Each of the three platforms sends its own auction request on the "order" placement; all
        // three must be seen before their ids are read.
        waitFor(() -> !auctions("dap").isEmpty() && !auctions("gdt").isEmpty() && !auctions("inmobi").isEmpty());
        for (String platform : new String[]{"dap", "gdt", "inmobi"}) {
            ids.put(platform, reqId(auctions(platform).get(0)));
        }
        List<String> d = new ArrayList<>();
        for (String name : order) {
            // Names that are not platforms pass through as literal ids; for example, "gone" stays
            // "gone", an id with no adapter.
            d.add(ids.getOrDefault(name, name));
        }
        // For ("inmobi", "gdt", "dap") the answer body is {"d":[id_inmobi, id_gdt, id_dap]}.
        answer("order", new org.json.JSONObject().put("d", new org.json.JSONArray(d)).toString());
        // Moves the looper on so the order requests are sent and their answers are applied.
        advance(2000);
        // one order request per auction won after the first: the last one names all three
        waitFor(() -> auctionServer.getRequests(AuctionRequest.ORDER_PATH).stream()
                .anyMatch(r -> ids.values().stream().allMatch(r.body::contains)));
        // Reads the strategy's serverRequestIds by reflection and keeps the list reference, so the
        // next wait sees it fill.
        List<?> serverOrder = (List<?>) field(RequestStrategyFactory.create(OnlineConfig.getInstance().getConfig("INTERSTITIAL_order")), "serverRequestIds");
        waitFor(() -> serverOrder.size() == order.length);
        return ad;
    }

    private List<String> showTwice(InterstitialAdWrapper ad) {
        ad.show();
        waitFor(() -> log(Reporter.TAG, "displayed").size() == 1);
        ad.show();
        waitFor(() -> log(Reporter.TAG, "displayed").size() == 2);
        List<String> shown = new ArrayList<>();
        for (String line : log(Reporter.TAG, "displayed")) {
            // Takes the second " | " field of each display line, the ad's display name.
            shown.add(line.split(" \\| ")[1]);
        }
        return shown;
    }

    @Test
    public void loadedAdsShowInTheServersOrder() throws Exception {
        InterstitialAdWrapper ad = loadOrdered("inmobi", "gdt", "dap");
        // Only two shows happen, so the third ad in the order is never shown.
        assertEquals(List.of("inmobi_order", "gdt_order"), showTwice(ad));
    }

    @Test
    public void orderedIdWithoutAdapterIsSkipped() throws Exception {
        InterstitialAdWrapper ad = loadOrdered("gone", "gdt", "inmobi", "dap");
        // "gone" heads the order but has no adapter, so the shows start at gdt.
        assertEquals(List.of("gdt_order", "inmobi_order"), showTwice(ad));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
