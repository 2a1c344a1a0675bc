/*
 * Tests InterstitialAdWrapper on three placements. "main" is loaded explicitly and then shown
 * behind the privacy prompt. "house" is shown with the privacy status already defined, clicked and
 * closed, and its debug report lines are checked. "nope" never becomes ready and is reported as
 * not found. newWrapper attaches a listener that appends displayed, clicked and closed to calls;
 * the load callback in the first test appends to the same list, so one assertion covers the order
 * of load and display events.
 */
package com.up.ads.wrapper.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPAdsTestBase;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.reporter.Reporter;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.ads.wrapper.activity.UPInterstitialDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdWrapperTest extends UPAdsTestBase {
    /**
     * Ordered record of listener and load-callback events, new for each test instance.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void debugOff() {
        // The flag is static, so tests that enable it need this reset to keep later tests free of
        // debug logging.
        SdkFlags.debugEnabled = false;
    }

    private InterstitialAdWrapper newWrapper(String placement) {
        InterstitialAdWrapper ad = new InterstitialAdWrapper(activity, placement);
        // Only the three events the tests assert on are recorded.
        ad.setUpInterstitialAdListener(new UPInterstitialAdListener() {
            public void onDisplayed() { calls.add("displayed"); }
            public void onClicked() { calls.add("clicked"); }
            public void onClosed() { calls.add("closed"); }
        });
        return ad;
    }

    @Test
    public void loadShowAfterPrivacyPromptThenRemoveAdsDialog() {
        InterstitialAdWrapper ad = newWrapper("main");
        // Each entry includes the placement, so a callback for a different placement would not
        // satisfy the wait.
        ad.load(new UPInterstitialLoadCallback() {
            public void onLoadSuccessed(String placement) { calls.add("loaded " + placement); }
            public void onLoadFailed(String placement) { calls.add("failed " + placement); }
        });
        waitFor(() -> calls.contains("loaded main"));
        assertTrue(ad.isReady());

        // privacy status unknown: the prompt comes first, the ad after the user's answer
        ad.show();
        // peek leaves the intent queued so the next line can take it; the wait is needed because
        // the prompt is started only some time after show.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(UPAccessPrivacyInfoNotifyActivity.class.getName(), prompt.getComponent().getClassName());
        // calls.toString() is the failure message, so an ad displayed before the prompt was
        // answered shows up in the report.
        assertFalse(calls.toString(), calls.contains("displayed"));
        // The prompt activity is built from the captured intent and taken through setup, so its
        // layout exists for the click below.
        UPAccessPrivacyInfoNotifyActivity notify = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, prompt).setup().get();
        ViewGroup layout = notify.findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        // Clicking the second child of the prompt's root layout must leave the privacy info stored
        // as accepted for the activity.
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));

        // The ad is shown only after the acceptance; the full list then proves displayed came
        // after loaded and before closed.
        waitFor(() -> calls.contains("closed"));
        assertEquals(List.of("loaded main", "displayed", "closed"), calls);
        // "remove ads" once a day after close
        Intent dialog = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The prompt intent was consumed above, so the next started activity after the close must
        // be the remove-ads dialog activity.
        assertEquals(UPInterstitialDialogActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void houseAdClickAndCloseWithDebugReportLines() {
        SdkFlags.debugEnabled = true;
        // With the status already defined, no prompt is started and show goes straight to the
        // dialog.
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
        InterstitialAdWrapper ad = newWrapper("house");
        waitFor(ad::isReady);
        ad.show();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = dialog.findViewById(android.R.id.content);
        // Child 0 of the content frame is the ad layout: title at 0, image at 1, and at 2 the
        // control whose click closes the ad.
        ViewGroup content = (ViewGroup) layout.getChildAt(0);
        assertEquals("Play Hola", ((TextView) content.getChildAt(0)).getText().toString());
        // Waits for the image to load so the clicks happen on a fully built ad.
        waitFor(() -> ((ImageView) content.getChildAt(1)).getDrawable() != null);
        content.getChildAt(0).performClick();
        content.getChildAt(2).performClick();
        // Idling the main looper runs the work posted by the title click and the close before
        // calls are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("displayed", "clicked", "closed"), calls);
        // The started intent comes from the title click, and its data is the ad's link.
        assertEquals("https://example.com/hola", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        List<String> lines = new ArrayList<>();
        // All report lines are joined so that a failing assertion prints the whole log as its
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Reporter.TAG)) {
            lines.add(item.msg);
        }
        String all = String.join("\n", lines);
        // The first two fields of a report line are the placement and the inner placement id, here
        // "house | inner_house | ".
        assertTrue(all, all.contains("house | inner_house | ") && all.contains("[Interstitial] loaded: load success"));
        assertTrue(all, all.contains("[Interstitial] show: will show"));
        assertTrue(all, all.contains("[Interstitial] displayed:"));
        assertTrue(all, all.contains("[Interstitial] click:"));
        assertTrue(all, all.contains("[Interstitial] close:"));
    }

    @Test
    public void unknownPlacementIsNeverReady() {
        SdkFlags.debugEnabled = true;
        InterstitialAdWrapper ad = newWrapper("nope");
        assertFalse(ad.isReady());
        ad.show();
        // Advancing 1000 ms gives any delayed callback a chance to land before calls is checked.
        advance(1000);
        assertTrue(calls.isEmpty());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Reporter.TAG)) {
            // For an unknown placement the second and third fields are null, so the line starts
            // "nope | null | null | "; |= keeps the flag true once any line matches.
            reported |= item.msg.startsWith("nope | null | null | [Interstitial] not found");
        }
        assertTrue(reported);
        // The not-found event must also be uploaded under _NEW_NT_FOUND_ADID, checked through the
        // base's uploaded helper.
        waitFor(() -> uploaded("_NEW_NT_FOUND_ADID"));
    }
}
