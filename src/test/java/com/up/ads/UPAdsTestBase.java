package com.up.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.Helper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Starts the stand-in server on src/test/resources/upads-server, points UPADS_SERVER_URL at it, inits the SDK. */
public abstract class UPAdsTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        // Android's clock (DateUtils.isToday...) starts at 1970 under Robolectric: bring it to today
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Statics are reset before the server starts so init runs against fresh singletons.
        resetStatics();
        server = new StandInServer(new File(getClass().getResource("/upads-server").toURI()));
        setServerUrl(server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UPAdsSdk.init(activity);
        // init returns before the config arrives, so tests start only once it is loaded.
        waitFor(() -> OnlineConfig.getInstance().getConfig("INTERSTITIAL_main") != null);
        // analytics' start has read the debug switch (log.txt) before a test sets it, and has the device id
        waitFor(() -> com.up.ads.analysis.controller.AnalysisController.getInstance().getState().userId != null);
    }

    /** The host app's meta-data UPADS_SERVER_URL (null: absent). */
    protected static void setServerUrl(String url) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        // A new Bundle ensures that passing null leaves no UPADS_SERVER_URL from an earlier call.
        ai.metaData = new Bundle();
        if (url != null) {
            ai.metaData.putString("UPADS_SERVER_URL", url);
        }
        // Reinstalling the package is how the changed meta-data becomes visible to the SDK.
        PackageInfo pi = new PackageInfo();
        pi.packageName = ctx.getPackageName();
        pi.applicationInfo = ai;
        shadowOf(pm).installPackage(pi);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (where the stand-in SDKs answer) until the condition holds; real threads do the rest. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 10000 ms limit; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            // Each round moves the main looper's clock 50 ms ahead, so delayed tasks there run
            // sooner than in real time. The sleep lets real threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    /**
     * True once an analytics upload carried an event with this key. Until then it tells the dispatcher of an insert,
     * as the app's next event would.
     */
    protected boolean uploaded(String key) {
        for (StandInServer.Request request : server.getRequests("/analysis/events")) {
            // Plain substring match on the JSON body, written with no spaces around the colon.
            if (request.body.contains("\"key\":\"" + key + "\"")) {
                return true;
            }
        }
        // Every unsuccessful call also nudges the dispatcher, so polling with waitFor keeps
        // uploads going.
        com.up.ads.analysis.controller.AnalysisController.getInstance().onDatabaseInserted("EventTable2");
        return false;
    }

    /** How often LoadManager started loading this ad key (its debug log). */
    protected static int loadStarts(String adKey) {
        int n = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("UPAds")) {
            // Counts only log messages that match exactly.
            if (item.msg.equals("LoadManager " + adKey + ": load开始")) {
                n++;
            }
        }
        return n;
    }

    /** Moves the clock (main looper and the SDK's work thread) forward. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The sleep gives the work thread time; the idle that follows runs what it posted to the
        // main looper.
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // SDK singletons live for the process; each test starts as a new process would
    protected static void resetStatics() throws Exception {
        set(com.up.ads.analysis.controller.AnalysisController.class, "instance", null);
        set(com.up.ads.analysis.storage.KeyValueStore.class, "prefs", null);
        // A fixed ANDROID_ID keeps the device id the same in every test.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        set(OnlineConfig.class, "instance", newInstance(OnlineConfig.class));
        set(OnlineConfig.class, "useLocalDefault", false);
        set(LoadManager.class, "instance", null);
        set(com.up.ads.adapter.exit.base.InnerSingleExitAdapter.class, "instance", null);
        set(com.up.ads.adapter.exit.base.InnerListExitAdapter.class, "instance", null);
        set(SettingsManager.class, "instance", newInstance(SettingsManager.class));
        ((Map<?, ?>) get(RequestStrategyFactory.class, "strategies")).clear();
        set(Helper.class, "mainHandler", new Handler(Looper.getMainLooper()));
        set(Helper.class, "workHandler", null);
        Class<?> strategyClass = Class.forName("com.up.ads.manager.strategy.ParallelRequestStrategy");
        set(strategyClass, "adapterLoader", LoadManager.getInstance());
        set(strategyClass, "loadingCount", 0);
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
        // The constructor is opened by reflection to create the new singleton instances.
        c.setAccessible(true);
        return c.newInstance();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
