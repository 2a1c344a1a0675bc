/*
 * Runs the SDK end to end the way a host app would. A local HTTP server is filled from the data
 * folder and set as the SDK's server. Then an interstitial, a reward video, a banner, an exit
 * dialog and an independent video are each loaded and shown in turn, and an analytics event is
 * logged. Every step blocks in waitFor, which idles the main looper until a listener line shows up
 * in the printed log or a readiness check passes, so each step starts only after the one before it
 * has finished. The run ends by printing each request the server received, with event keys listed
 * for analytics uploads.
 */
package com.up.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.exit.ExitListener;
import com.up.ads.analysis.sdk.api.AnalyticsApi;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.wrapper.banner.UPBannerAd;
import com.up.ads.wrapper.banner.UPBannerAdListener;
import com.up.ads.wrapper.exit.ExitAdWrapper;
import com.up.ads.wrapper.interstitial.InterstitialAdWrapper;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;
import com.up.ads.wrapper.rewardvideo.RewardVideoAdWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * The README's example: the SDK used the way a host app uses it, with Robolectric as the host. Not part of
 * the test suite; run it by name: {@code mvn -B test -Dtest=ExampleApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /** The host app's activity: starts the SDK and holds the banner. */
    public static class HostActivity extends Activity {
        /**
         * The content view; run() adds the banner's view straight into it after setup.
         */
        FrameLayout layout;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            layout = new FrameLayout(this);
            setContentView(layout);
            // Init runs in onCreate, so it has happened by the time buildActivity(...).setup()
            // returns; run() then polls for the online config it brings in.
            UPAdsSdk.init(this);
        }
    }

    /**
     * Set by startServer and read by waitFor to list requests on timeout, so waitFor must not run
     * before startServer.
     */
    private StandInServer server;

    @Test
    public void run() throws Exception {
        // Must come before the activity is built: the server address goes into the package's
        // meta-data, and onCreate calls init.
        startServer();
        // setup() drives create, start and resume, so UPAdsSdk.init has already been called when
        // get() returns.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The "main" placements are only used once their config is present; until then waitFor
        // keeps idling the looper.
        waitFor("online config", () -> OnlineConfig.getInstance().getConfig("INTERSTITIAL_main") != null);

        InterstitialAdWrapper interstitial = new InterstitialAdWrapper(activity, "main");
        interstitial.setUpInterstitialAdListener(new UPInterstitialAdListener() {
            public void onDisplayed() { print("interstitial onDisplayed"); }
            public void onClicked() { print("interstitial onClicked"); }
            public void onClosed() { print("interstitial onClosed"); }
        });
        interstitial.load(new UPInterstitialLoadCallback() {
            public void onLoadSuccessed(String placement) { print("interstitial onLoadSuccessed " + placement); }
            public void onLoadFailed(String placement) { print("interstitial onLoadFailed " + placement); }
        });
        waitFor("interstitial", () -> printed("interstitial onLoadSuccessed main"));
        interstitial.show();
        // the user accepts the privacy prompt that comes first
        waitFor("privacy prompt", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The prompt's class is known only from the intent, so it is loaded by name and built with
        // that same intent.
        Activity prompt = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        // click searches the content tree for a Button whose text is exactly "Accept"; if there is
        // none, find returns null and performClick throws.
        click(prompt.findViewById(android.R.id.content), "Accept");
        waitFor("interstitial closed", () -> printed("interstitial onClosed"));

        RewardVideoAdWrapper reward = new RewardVideoAdWrapper(activity, "main");
        reward.setAdListener(new BaseAdListener() {
            public void onAdOpened() { print("reward video onAdOpened"); }
            public void onAdClosed() { print("reward video onAdClosed"); }
            public void onAdClicked() { print("reward video onAdClicked"); }
            public void onAdRewarded() { print("reward video onAdRewarded"); }
        });
        // reward::isReady is called again on each waitFor round until it returns true.
        waitFor("reward video", reward::isReady);
        reward.show();
        waitFor("reward video closed", () -> printed("reward video onAdClosed"));

        UPBannerAd banner = new UPBannerAd(activity, "main");
        banner.setUpBannerAdListener(new UPBannerAdListener() {
            public void onDisplayed() { print("banner onDisplayed"); }
            public void onClicked() { print("banner onClicked"); }
        });
        // No load call follows; run() relies on the attached view and waits for onDisplayed.
        activity.layout.addView(banner.getBannerView());
        waitFor("banner", () -> printed("banner onDisplayed"));

        ExitAdWrapper exit = new ExitAdWrapper(activity, "main");
        waitFor("exit ad", exit::isReady);
        exit.show(new ExitListener() {
            public void onDisplayed() { print("exit onDisplayed"); }
            public void onClosed() { print("exit onClosed"); }
            public void onClicked() { print("exit onClicked"); }
            public void onClickMore() { print("exit onClickMore"); }
            public void onExit() { print("exit onExit"); }
            public void onCancel() { print("exit onCancel"); }
        });
        // the user leaves
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("exit closed", () -> printed("exit onClosed"));

        IndependentVideoManager video = IndependentVideoManager.newInstance();
        video.addIndependentVideoListener(new IndependentVideoListener() {
            public void videoDidStartLoad() { print("video videoDidStartLoad"); }
            public void videoDidFinishLoad(boolean success) { print("video videoDidFinishLoad " + success); }
            public void videoDidLoadError(String errorMsg) { print("video videoDidLoadError " + errorMsg); }
            public void videoWillPresent() { print("video videoWillPresent"); }
            public void videoDidClosed() { print("video videoDidClosed"); }
            public void videoCompletePlay() { print("video videoCompletePlay"); }
            public void videoPlayError(String errorMsg) { print("video videoPlayError " + errorMsg); }
            public void videoVailable(IndependentVideoAvailableState state) { print("video videoVailable " + state); }
        });
        video.init(activity, "pub-1", false);
        // The state is printed through its toString, so this matches the listener reporting the
        // finished-cache state.
        waitFor("cached video", () -> printed("video videoVailable VideoStateFinishedCache"));
        video.presentIndependentVideo(activity);
        // The video page's intent comes from the host activity's shadow; setup() builds the page's
        // views so find can reach its VideoView.
        ActivityController<DvxVideoActivity> page = Robolectric.buildActivity(DvxVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // find walks the decor view depth first and returns the first VideoView.
        playToTheEnd(find(page.get().getWindow().getDecorView(), VideoView.class));
        // the user closes the page
        page.pause().stop().destroy();
        waitFor("video closed", () -> printed("video videoDidClosed"));

        AnalyticsApi.logEvent("example_done", "1");
        // The upload is asynchronous, so the wait polls the server's log for a body that carries
        // the event's key.
        waitFor("analytics upload", () -> server.getRequests("/analysis/events").stream()
                .anyMatch(request -> request.body.contains("\"key\":\"example_done\"")));

        System.out.println("== server requests");
        for (StandInServer.Request request : server.getRequests()) {
            // A null query adds no "?", so the line reads as plain method and path.
            StringBuilder line = new StringBuilder(request.method + " " + request.path + (request.query == null ? "" : "?" + request.query));
            if (request.path.equals("/analysis/events")) {
                // Only analytics bodies are parsed as JSON. For example,
                // {"events":[{"key":"a"},{"key":"example_done"}]} appends " events: a,
                // example_done".
                JSONArray events = new JSONObject(request.body).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    line.append(i == 0 ? " events: " : ", ").append(events.getJSONObject(i).getString("key"));
                }
            }
            System.out.println(line);
        }
        server.stop();
    }

    /** Serves stubs/standin/server/data, the server's address put in for ${server}; points both settings at it. */
    private void startServer() throws Exception {
        // Robolectric's device starts at 1970 and has no ANDROID_ID: give it today and an id, as a phone has
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // The server is built on the still-empty folder first, so its URL is known before the
        // copied files are written into it.
        Path data = Files.createTempDirectory("example-server");
        server = new StandInServer(data.toFile());
        Path source = new File("stubs/standin/server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // The stream is wrapped as an Iterable so the loop body can throw IOException;
            // try-with-resources closes the walk.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Keeps each file's subfolder path under the new folder.
                Path target = data.resolve(source.relativize(file).toString());
                Files.createDirectories(target.getParent());
                byte[] bytes = Files.readAllBytes(file);
                // .mp4 files are copied byte for byte; all other files are decoded as UTF-8 and
                // every ${server} is replaced, so "${server}/x" becomes the server's URL followed
                // by "/x".
                if (!file.toString().endsWith(".mp4")) {
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace("${server}", server.getUrl()).getBytes(StandardCharsets.UTF_8);
                }
                Files.write(target, bytes);
            }
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // A new Bundle replaces any meta-data already there; only these two keys remain.
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("UPADS_SERVER_URL", server.getUrl());
        info.applicationInfo.metaData.putString("DOMOB_SERVER_URL", server.getUrl());
        // Reinstalling the edited PackageInfo is what makes the SDK read both keys, each holding
        // the server's URL, from the package manager.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The system's media player stands in Robolectric's place: it prepares the file and plays it to its end. */
    private static void playToTheEnd(VideoView view) throws Exception {
        ShadowVideoView video = shadowOf(view);
        // The path is registered with a 2000 ms duration and no preparation delay, so the player
        // can be prepared for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoPath());
        player.prepare();
        video.setDuration(2000);
        // The view's listeners are called directly, prepared first and completion last, as a real
        // playback would order them.
        video.getOnPreparedListener().onPrepared(player);
        // Advances the main looper's clock by the same 2000 ms, so work posted during playback
        // runs before completion is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        video.getOnCompletionListener().onCompletion(player);
    }

    /**
     * Every line print() wrote, each ending in '\n'; printed(String) searches it.
     */
    private final StringBuilder printed = new StringBuilder();

    private void print(String line) {
        System.out.println(line);
        printed.append(line).append('\n');
    }

    private boolean printed(String line) {
        // Matches any printed line that ends with the text: printed("onClosed") would also match
        // "interstitial onClosed", but text in the middle of a line does not match.
        return printed.indexOf(line + "\n") >= 0;
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s wall-clock deadline. The condition is checked before the first idle, so one that
        // is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + "; requests: " + server.getRequests());
            }
            // Each round moves the emulated main looper 100 ms and then sleeps 20 ms of real time,
            // which lets the server and background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void click(View view, String text) {
        find(view, Button.class, text).performClick();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, the view is cast to Button, so a text search only works for Button
        // types. A parent is tested before its children, and the first match wins.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matched; callers use the result without checking it.
        return null;
    }
}
