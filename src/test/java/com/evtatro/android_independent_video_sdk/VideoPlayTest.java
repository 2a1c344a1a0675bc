/*
 * Tests of the DvxVideoActivity page. The first test plays the cached video and checks that mute
 * set early carries over, when the close button appears, the listener call order, and the trackers
 * and reports. It then exercises the end page's links: outapp opens a browser, replay restarts the
 * video, videoclose asks first and inapp loads a page where the links are no longer handled. It
 * ends with Back and a confirmed close. The second test recreates the page and checks that it
 * holds one video and one end page and that no close is reported.
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtatro.android_independent_video_sdk.custom_view.CustomVideoView;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class VideoPlayTest extends VideoSdkTestBase {

    @Test
    public void presentPlaysTheCachedVideoThenShowsTheEndPageAndItsLinks() throws Exception {
        loadAd();
        calls.clear();
        ActivityController<DvxVideoActivity> controller = present();
        DvxVideoActivity page = controller.get();

        CustomVideoView videoView = find(page.getWindow().getDecorView(), CustomVideoView.class);
        ShadowVideoView video = shadowOf(videoView);
        // The video plays from the cached file, not from the network.
        assertEquals(new File(activity.getCacheDir(), "independent_video/7.mp4").getPath(), video.getVideoPath());
        ViewGroup layer = (ViewGroup) videoView.getParent();
        // Close and mute are found by position in the video's parent, at indexes 2 and 3, so a
        // change to the layout order breaks these lookups.
        View closeButton = layer.getChildAt(2);
        View muteButton = layer.getChildAt(3);

        // Registers a 3000 ms media entry so that a real MediaPlayer can be prepared on that path.
        video.setDuration(3000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoPath());
        player.prepare();
        player.setVolume(1f, 1f);// a new player plays at full volume
        muteButton.performClick();// muted before the video is ready: the player starts muted
        video.getOnPreparedListener().onPrepared(player);
        // A left volume of 0 shows that the earlier mute was applied once the player was ready.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms the close button is still hidden; after 2000 ms it is shown.
        assertEquals(View.GONE, closeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Completion is fired by hand, after 3500 ms of idling.
        video.getOnCompletionListener().onCompletion(player);
        calls.removeIf(call -> call.startsWith("videoVailable"));// the SDK asks for the next ad meanwhile
        // Checks the exact order of listener calls from this load onward.
        assertEquals("[videoDidFinishLoad:true, videoDidStartLoad, videoWillPresent, videoCompletePlay]", calls.toString());

        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The end page is loaded as HTML data that contains the store link.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("http://store?file_url="));
        waitFor("play events and trackers", () -> requested("/track/video_start", null) && requested("/track/progress_1000", null)
                && requested("/track/video_finish", null) && requested("/track/show", null)
                && requested("/video/report", "event=start&id=ad-1001&tr=tr-abc") && requested("/video/report", "progress=finish")
                && requested("/video/report", "event=complete"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        String detail = server.getUrl() + "/video/detail.html";
        assertTrue(client.shouldOverrideUrlLoading(web, "http://outapp?url=" + detail));
        // The outapp link opens a VIEW intent for the url parameter.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(detail, browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://replay"));
        shadowOf(Looper.getMainLooper()).idle();
        // Replay shows the video layer again and starts from position 0.
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(0, videoView.getCurrentPosition());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://videoclose"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // a page the ad leads to may not use the SDK's links
        assertTrue(client.shouldOverrideUrlLoading(web, "http://inapp?url=" + detail));
        // The inapp link loads its url inside the same WebView.
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());
        // Returning false lets the WebView load the link itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://outapp?url=" + detail));
        assertNull(shadowOf(page).getNextStartedActivity());
        page.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Back asks for confirmation, and the positive button finishes the page.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // videoDidClosed is only expected once the page is destroyed.
        controller.pause().stop().destroy();
        assertTrue(calls.contains("videoDidClosed"));
    }

    @Test
    public void recreatedPageKeepsOneVideoAndOneEndPageAndStaysOpen() throws Exception {
        loadAd();
        ActivityController<DvxVideoActivity> controller = present();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The content root's first child holds the two layers. Each must have exactly one child
        // after recreation, so views are not added twice.
        ViewGroup root = controller.get().getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup layers = (ViewGroup) root.getChildAt(0);
        assertEquals(1, ((ViewGroup) layers.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) layers.getChildAt(1)).getChildCount());
        // Recreation must not be reported as a close.
        assertFalse(calls.contains("videoDidClosed"));
    }
}
