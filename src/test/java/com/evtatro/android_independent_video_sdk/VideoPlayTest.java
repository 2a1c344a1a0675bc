package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class VideoPlayTest extends VideoSdkTestBase {

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void presentPlaysTheCachedVideoThenShowsTheEndPageAndItsLinks() throws Exception {
        loadAd();
        calls.clear();
        manager.presentIndependentVideo(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DvxVideoActivity> controller = Robolectric.buildActivity(DvxVideoActivity.class, intent).setup();
        DvxVideoActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        CustomVideoView videoView = find(page.getWindow().getDecorView(), CustomVideoView.class);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(new File(activity.getCacheDir(), "independent_video/7.mp4").getPath(), video.getVideoPath());
        ViewGroup layer = (ViewGroup) videoView.getParent();
        View closeButton = layer.getChildAt(2);
        View muteButton = layer.getChildAt(3);

        video.setDuration(3000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoPath());
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, closeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        muteButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        video.getOnCompletionListener().onCompletion(player);
        calls.removeIf(call -> call.startsWith("videoVailable"));// the SDK asks for the next ad meanwhile
        assertEquals("[videoDidFinishLoad:true, videoDidStartLoad, videoWillPresent, videoCompletePlay]", calls.toString());

        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("http://store?file_url="));
        waitFor("play events and trackers", () -> requested("/track/video_start", null) && requested("/track/progress_1000", null)
                && requested("/track/video_finish", null) && requested("/track/show", null)
                && requested("/video/report", "event=start&id=ad-1001&tr=tr-abc") && requested("/video/report", "progress=finish")
                && requested("/video/report", "event=complete"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        String detail = server.getUrl() + "/video/detail.html";
        assertTrue(client.shouldOverrideUrlLoading(web, "http://inapp?url=" + detail));
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://outapp?url=" + detail));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(detail, browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://replay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(0, videoView.getCurrentPosition());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://videoclose"));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(calls.contains("videoDidClosed"));
    }
}
