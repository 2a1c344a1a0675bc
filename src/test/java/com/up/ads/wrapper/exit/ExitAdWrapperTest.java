/*
 * Runs ExitAdWrapper under Robolectric for the placements "single", "list", "off", "empty" and
 * "broken". Each test builds a wrapper on the shared activity and waits until it is ready or until
 * its load failure shows up in the log. It then shows the wrapper with one shared listener that
 * appends every callback name to calls in arrival order, and the final assertion compares that
 * whole sequence. show() returns the first child of the dialog's custom view, so tests reach the
 * title, image and button by index. The @After step clears the static debug flag that
 * assertLoadFails sets.
 */
package com.up.ads.wrapper.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.UPAdsTestBase;
import com.up.ads.adapter.exit.ExitListener;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.reporter.Reporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitAdWrapperTest extends UPAdsTestBase {
    /**
     * JUnit 4 creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback only appends its name, so the expected lists check both the order and the
     * count of callbacks.
     */
    private final ExitListener listener = new ExitListener() {
        public void onDisplayed() { calls.add("displayed"); }
        public void onClosed() { calls.add("closed"); }
        public void onClicked() { calls.add("clicked"); }
        public void onClickMore() { calls.add("more"); }
        public void onExit() { calls.add("exit"); }
        public void onCancel() { calls.add("cancel"); }
    };

    @After
    public void debugOff() {
        // debugEnabled is static, so without this reset the logging switched on by assertLoadFails
        // would carry over to later tests in the same JVM.
        SdkFlags.debugEnabled = false;
    }

    /** Shows the placement's exit ad; returns the dialog's ad views (the custom view's layout). */
    private ViewGroup show(AlertDialog[] dialog, String placement) {
        ExitAdWrapper exit = new ExitAdWrapper(activity, placement);
        // show is called only after isReady turns true; the failing-load tests instead call show
        // on a wrapper that never became ready.
        waitFor(exit::isReady);
        exit.show(listener);
        // ShadowDialog tracks the most recently shown dialog, which is the exit dialog because
        // nothing else is shown between the two calls.
        dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog[0].isShowing());
        // android.R.id.custom is the frame AlertDialog puts around the view given to setView; its
        // child 0 is that view, whose children the tests index directly.
        return (ViewGroup) ((ViewGroup) dialog[0].findViewById(android.R.id.custom)).getChildAt(0);
    }

    private String openedLink() {
        // Takes the next started activity from the application's shadow, consuming that intent, so
        // it must be called exactly once per click; getDataString gives the intent's data URI.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void singleExitAdClickMoreThenExit() {
        // One-element array used as an out parameter, because show already returns the ad views.
        AlertDialog[] dialog = new AlertDialog[1];
        ViewGroup ad = show(dialog, "single");
        assertEquals("Hola Puzzle", ((TextView) ad.getChildAt(0)).getText().toString());
        // the image comes from the server (a path relative to UPADS_SERVER_URL)
        waitFor(() -> ((ImageView) ad.getChildAt(1)).getDrawable() != null);
        // The image must have been requested exactly once from the test server; a second fetch
        // would fail here.
        assertEquals(1, server.getRequests("/upads/house.png").size());

        // Clicking the image (child 1) opens the ad's link and fires onClicked; the button at
        // child 2 opens a separate link and fires onClickMore.
        ad.getChildAt(1).performClick();
        assertEquals("https://example.com/puzzle", openedLink());
        Button more = (Button) ad.getChildAt(2);
        assertEquals("More", more.getText().toString());
        more.performClick();
        assertEquals("https://example.com/more", openedLink());
        // The positive button is the exit choice; idling the main looper lets any work posted by
        // the click run before the dialog state and calls are checked.
        dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog[0].isShowing());
        // The expected order is displayed, the image click, the more click, then exit before
        // closed.
        assertEquals(List.of("displayed", "clicked", "more", "exit", "closed"), calls);
    }

    @Test
    public void listExitAdShowsItemCountAdsThenCancel() {
        AlertDialog[] dialog = new AlertDialog[1];
        ViewGroup ad = show(dialog, "list");
        // itemCount 2 of 3 ads, each a title and an image; no "more" link, no "more" entry
        assertEquals(4, ad.getChildCount());
        assertEquals("Hola Puzzle", ((TextView) ad.getChildAt(0)).getText().toString());
        // Each ad takes two slots (title at 2k, image at 2k+1), so index 2 is the second ad's
        // title, and clicking it opens that ad's link.
        assertEquals("Hola Run", ((TextView) ad.getChildAt(2)).getText().toString());
        ad.getChildAt(2).performClick();
        assertEquals("https://example.com/run", openedLink());
        // The negative button is cancel, giving cancel and then closed after displayed and the
        // title click.
        dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("displayed", "clicked", "cancel", "closed"), calls);
    }

    /** Waits for the load error reported for the placement, then shows nothing. */
    private void assertLoadFails(String placement, String error) {
        // With debug on, Reporter writes its lines under Reporter.TAG, and the wait below searches
        // exactly those lines.
        SdkFlags.debugEnabled = true;
        ExitAdWrapper exit = new ExitAdWrapper(activity, placement);
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Reporter.TAG)) {
                // A matching line starts with the placement, then exit_ plus the placement, each
                // followed by " | ", and it contains the adapter's failure text; for "off" the
                // prefix is "off | exit_off | ".
                if (item.msg.startsWith(placement + " | exit_" + placement + " | ") && item.msg.contains(error)) {
                    return true;
                }
            }
            return false;
        });
        // After a failed load the wrapper stays not ready, and show must neither open a dialog nor
        // call the listener.
        assertFalse(exit.isReady());
        exit.show(listener);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void disabledEntryAndEmptyExtraDataFailTheLoad() {
        // Both placements share one test and one calls list, so a callback leaked by the first
        // load would also fail the second check.
        assertLoadFails("off", "InnerSingleExitAdapter failed with code: 1");
        assertLoadFails("empty", "InnerListExitAdapter failed with code: 2");
    }

    @Test
    public void brokenExtraDataFailsTheLoad() {
        assertLoadFails("broken", "InnerSingleExitAdapter failed with code: 3");
    }
}
