/*
 * Exercises the analytics API against an empty server directory. Each test resets the controller
 * singleton and the key-value prefs, points UPADS_SERVER_URL at the server and fixes ANDROID_ID.
 * Tests log events, then poll with tick(), reading uploads from the server's requests and rows
 * from the SDK's database through a separate SQLite connection. Without serveConfig there is no
 * file at the events path, so uploads fail and rows stay. serveConfig copies the response file
 * there so uploads succeed.
 */
package com.up.ads.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.sdk.api.AnalyticsApi;
import com.up.ads.analysis.storage.KeyValueStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApiTest {
    /**
     * Upload path, also the relative file path whose content the server returns as the upload's
     * answer.
     */
    private static final String EVENTS = "/analysis/events";

    private Application app;
    private StandInServer server;
    private File serverData;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singletons outlive one test in Robolectric's sandbox: start each test afresh
        setStatic(AnalysisController.class, "instance", null);
        setStatic(KeyValueStore.class, "prefs", null);
        serverData = Files.createTempDirectory("analysis").toFile();
        server = new StandInServer(serverData);
        Bundle metaData = new Bundle();
        metaData.putString("UPADS_SERVER_URL", server.getUrl());
        // Edits the installed package's application meta-data in place.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Fixed device id, checked as "userid" in the upload body.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggedEventsReachTheServerAndLeaveTheDatabase() throws Exception {
        serveConfig();
        AnalyticsApi.initialize(app, "app-1", "channel-1", false);
        AnalyticsApi.logEvent("_NEW_IL_CLICK", "banner");

        List<JSONObject> sent = waitForEvents("_NEW_IL_CLICK", 1);
        // Event values are sent Base64-encoded and decoded here with NO_WRAP.
        assertEquals("banner", decode(sent.get(0).getString("value")));
        JSONObject body = new JSONObject(server.getRequests(EVENTS).get(0).body);
        assertEquals("app-1", body.getString("appid"));
        assertEquals("device-1", body.getString("userid"));
        // Waiting for zero rows checks that a successful upload deletes its events from
        // EventTable2.
        waitUntilRows(0);
    }

    @Test
    public void keySwitchedOffByTheSavedConfigIsNotStored() throws Exception {
        serveConfig();
        AnalyticsApi.initialize(app, "app-1", "channel-1", false);
        AnalyticsApi.logEvent("_FIRST", "1");
        waitForEvents("_FIRST", 1);
        waitUntilRows(0);
        // the upload's answer switched _OFF_KEY off
        AnalyticsApi.logEvent("_OFF_KEY", "1");
        // A null map still produces an _ON_KEY event. Because it was logged after _OFF_KEY, its
        // arrival means _OFF_KEY would have been sent by then if stored.
        AnalyticsApi.logEventMap("_ON_KEY", null);
        waitForEvents("_ON_KEY", 1);
        assertEquals(0, sentEvents("_OFF_KEY").size());
    }

    @Test
    public void failedUploadKeepsItsRowsAndSendsThemAgain() throws Exception {
        // No serveConfig here, so each upload gets no file back and fails.
        AnalyticsApi.initialize(app, "app-1", "channel-1", false);
        AnalyticsApi.logEvent("_RETRY", "1");
        waitForEvents("_RETRY", 1);
        // 404: the rows stay, counted as failed once and resting for 20 s; a flush after the rest sends them (404 again)
        for (int fails = 1; fails <= 2; fails++) {
            long deadline = System.currentTimeMillis() + 10000;
            // Polls until exactly one _RETRY row has extra_int equal to the current failure count
            // and sendState 1.
            while (query("SELECT count(*) FROM EventTable2 WHERE key='_RETRY' AND extra_int=" + fails + " AND sendState=1") != 1) {
                assertTrue("row not marked for resend", System.currentTimeMillis() < deadline);
                tick();
            }
            pastDeDup();
            if (fails == 1) {
                // Moving failtime 21 s back puts it past the 20 s rest, so the flush picks the row
                // up.
                execute("UPDATE EventTable2 SET failtime=failtime-21000");
                AnalyticsApi.flush();
                waitForEvents("_RETRY", 2);
            }
        }
        // the flush left privacy access on: its upload carries the privacy info
        assertTrue(new JSONObject(server.getRequests(EVENTS).get(1).body).has("privacy"));
        // From here uploads succeed. Logging _NEXT triggers a dispatch that resends the aged
        // _RETRY row, its third send, after which the table empties.
        serveConfig();
        execute("UPDATE EventTable2 SET failtime=failtime-21000");
        AnalyticsApi.logEvent("_NEXT", "1");
        waitForEvents("_RETRY", 3);
        waitUntilRows(0);
    }

    @Test
    public void checkInEventIsLoggedOncePerPeriod() throws Exception {
        serveConfig();
        AnalyticsApi.initialize(app, "app-1", "channel-1", false);
        waitForEvents("_CI", 1);
        waitUntilRows(0);
        AnalyticsApi.logEvent("_A", "1");
        waitForEvents("_A", 1);
        waitUntilRows(0);
        assertEquals(1, sentEvents("_CI").size());

        // Setting the last check-in 6 hours back lets the next logged event trigger a second _CI,
        // raising the count from 1 to 2.
        AnalysisController.getInstance().getState().lastCheckinTime = System.currentTimeMillis() - 6 * DateUtils.HOUR_IN_MILLIS;
        AnalyticsApi.logEvent("_C", "1");
        waitForEvents("_C", 1);
        assertEquals(2, sentEvents("_CI").size());
    }

    private void serveConfig() throws Exception {
        File file = new File(serverData, EVENTS);
        file.getParentFile().mkdirs();
        // Reads from a path relative to the working directory. Files.copy throws if the target
        // already exists, so this is called at most once per test.
        Files.copy(new File("src/test/resources/server" + EVENTS).toPath(), file.toPath());
    }

    private List<JSONObject> sentEvents(String key) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (StandInServer.Request request : server.getRequests(EVENTS)) {
            // Each upload body must be JSON with an "events" array, otherwise a JSONException
            // fails the test.
            JSONArray events = new JSONObject(request.body).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (key.equals(events.getJSONObject(i).getString("key"))) {
                    found.add(events.getJSONObject(i));
                }
            }
        }
        return found;
    }

    private List<JSONObject> waitForEvents(String key, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Gives up after 10 s, listing all requests in the assertion message.
        while (sentEvents(key).size() < count) {
            assertTrue(key + " not sent: " + server.getRequests(), System.currentTimeMillis() < deadline);
            tick();
        }
        return sentEvents(key);
    }

    private void waitUntilRows(int rows) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (query("SELECT count(*) FROM EventTable2") != rows) {
            assertTrue("rows left in EventTable2", System.currentTimeMillis() < deadline);
            tick();
        }
        pastDeDup();
    }

    private SQLiteDatabase openDb() {
        // Opens the file the SDK writes, read-write; each query and execute opens and closes its
        // own connection.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("channelTable.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private int query(String sql) {
        SQLiteDatabase db = openDb();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // A count(*) query yields exactly one row, so the first column of the first row is the
            // result.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    private void execute(String sql) {
        SQLiteDatabase db = openDb();
        db.execSQL(sql);
        db.close();
    }

    /** the dispatcher drops a poll asked for within 20 ms before the last one */
    private static void pastDeDup() throws InterruptedException {
        tick();
        tick();
        Thread.sleep(50);
    }

    /** background handlers post with delays: let Robolectric's clock move with real time */
    private static void tick() throws InterruptedException {
        Thread.sleep(20);
        // Advances the main looper's clock by 20 ms and runs the tasks that come due.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static String decode(String value) {
        // Converts the decoded bytes with the platform's default charset.
        return new String(Base64.decode(value, Base64.NO_WRAP));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
