/*
 * Gives the video SDK's Robolectric tests a fresh setup for each test. Before each test it clears
 * the SDK's static instances, the download-task registry and the report URLs by reflection, so
 * nothing from an earlier test in the same sandbox carries over. It then creates the server and
 * writes its files, installs the server address as package meta-data, builds a resumed host
 * Activity and registers a recording listener on a new manager. Tests drive the manager and poll
 * with waitFor, which checks `calls` and the server's requests. The server must exist before serve
 * runs, because JSON files embed server.getUrl().
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evtatro.android_independent_video_sdk.data.request.ReportUrls;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Starts the stand-in video server with the data files of src/test/resources/video (ad JSON with the
 * server's address put in for ${server}), points DOMOB_SERVER_URL at it, and records listener calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoSdkTestBase {
    /**
     * Prefix joined to each SINGLETONS entry to form a class name for Class.forName, e.g.
     * "data.AdManager" becomes com.evtatro.android_independent_video_sdk.data.AdManager.
     */
    private static final String SDK = "com.evtatro.android_independent_video_sdk.";
    /**
     * Each listed class must declare a static field named "instance", or getDeclaredField throws
     * and every test fails in setup.
     */
    private static final String[] SINGLETONS = {"IndependentVideoManager", "data.AdManager", "data.ConfigManager",
            "manager.AdCallbackManager", "data.cache.AdDatabase", "data.keys.PackageInfoStore", "data.EventReporter",
            "data.download.VideoDownloader", "data.apkdownload.DownloadStarter",
            "data.apkdownload.download.ApkDownloadManager", "data.apkdownload.download.listener.DownloadDispatcher",
            "broadcast.BroadcastHelper"};

    protected StandInServer server;
    protected File dataDir;
    protected Activity activity;
    protected IndependentVideoManager manager;
    /**
     * Ordered log of callbacks as "name" or "name:argument". It is a CopyOnWriteArrayList so
     * waitFor and the failure message can read it while callbacks are appended.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected final IndependentVideoListener listener = new IndependentVideoListener() {
        public void videoDidStartLoad() { calls.add("videoDidStartLoad"); }
        public void videoDidFinishLoad(boolean success) { calls.add("videoDidFinishLoad:" + success); }
        public void videoDidLoadError(String errorMsg) { calls.add("videoDidLoadError:" + errorMsg); }
        public void videoWillPresent() { calls.add("videoWillPresent"); }
        public void videoDidClosed() { calls.add("videoDidClosed"); }
        public void videoCompletePlay() { calls.add("videoCompletePlay"); }
        public void videoPlayError(String errorMsg) { calls.add("videoPlayError:" + errorMsg); }
        // The state appears through its toString, so loadAd waits for the exact entry
        // "videoVailable:VideoStateFinishedCache".
        public void videoVailable(IndependentVideoAvailableState state) { calls.add("videoVailable:" + state); }
    };

    @Before
    public void startServer() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(SDK + name).getDeclaredField("instance");
            field.setAccessible(true);
            // The target is null because each field is static.
            field.set(null, null);
        }
        com.evtatro.android_independent_video_sdk.data.apkdownload.download.DownloadTaskRegistry.clearTasks();
        ReportUrls.adUrl = null;
        ReportUrls.eventUrl = null;

        // New temporary directory per test, so files written by one test are never served in
        // another.
        dataDir = Files.createTempDirectory("video-server").toFile();
        server = new StandInServer(dataDir);
        // Each call writes under dataDir at the given relative path, which is the path the server
        // answers on.
        serve("video/config", "config.json");
        serve("video/ad", "ad.json");
        serve("video/sample.mp4", "sample.mp4");
        serve("video/demo.apk", "demo.apk");
        Context context = RuntimeEnvironment.getApplication();
        // Reinstalls the app's own package with meta-data carrying the server URL; this precedes
        // newInstance, so the manager is created after the address is in place.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("DOMOB_SERVER_URL", server.getUrl());
        shadowOf(context.getPackageManager()).installPackage(info);

        // setup() takes the Activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = IndependentVideoManager.newInstance();
        manager.addIndependentVideoListener(listener);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves test resource video/NAME at PATH; text files get the server's address for ${server}. */
    protected void serve(String path, String name) throws Exception {
        byte[] bytes;
        // Resources are looked up under /video/; a missing one gives a null stream and a
        // NullPointerException here.
        try (InputStream in = getClass().getResourceAsStream("/video/" + name)) {
            bytes = in.readAllBytes();
        }
        // Only .json files get ${server} replaced; binary files such as sample.mp4 and demo.apk
        // are written byte for byte.
        if (name.endsWith(".json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${server}", server.getUrl()).getBytes(StandardCharsets.UTF_8);
        }
        File file = new File(dataDir, path);
        // Creates intermediate directories, e.g. dataDir/video for "video/ad".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Runs the main looper until the condition holds (background requests post their results there). */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 400 rounds with a 25 ms sleep allow at least 10 s before the test fails.
        for (int i = 0; i < 400; i++) {
            // Runs every task already posted to the main looper, so callbacks posted from
            // background work are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        // The message lists listener calls and server requests, so a timeout shows how far loading
        // got.
        fail("timed out waiting for " + what + "; listener calls " + calls + "; requests " + server.getRequests());
    }

    /**
     * True if any request to path has a query containing queryPart. A null queryPart matches any
     * request to the path, and a request without a query never matches a non-null part.
     */
    protected boolean requested(String path, String queryPart) {
        for (StandInServer.Request request : server.getRequests(path)) {
            if (queryPart == null || (request.query != null && request.query.contains(queryPart))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the video page as the system does after presentIndependentVideo. */
    protected ActivityController<DvxVideoActivity> present() {
        // Robolectric records the Intent started from the host Activity but does not launch it, so
        // it is taken with getNextStartedActivity and built by hand.
        manager.presentIndependentVideo(activity);
        ActivityController<DvxVideoActivity> controller =
                Robolectric.buildActivity(DvxVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Lets work posted during the video activity's setup run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * in child order, or null if there is none.
     */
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

    /** Loads an ad as a host app does and waits until the SDK says a video is cached. */
    protected void loadAd() throws InterruptedException {
        // Requires startServer to have run, since init reaches the server address from the
        // meta-data.
        manager.init(activity, "pub-1", false);
        waitFor("cached video", () -> calls.contains("videoVailable:VideoStateFinishedCache"));
    }
}
