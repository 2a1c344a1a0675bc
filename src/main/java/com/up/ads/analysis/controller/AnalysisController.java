/*
 * Runs the analytics SDK's startup and event intake as a lazily created singleton. The first
 * initialize opens the SQLite event store, starts a background handler thread and runs the rest of
 * startup there. Startup merges the stored and in-memory customer id, privacy flag and user id
 * into the shared ControllerState, loads the cached config, starts advertising-id fetching and
 * check-in, then replays events buffered while no database existed. Each event becomes an INSERT
 * command, and the database calls back onDatabaseInserted, which wakes the EventDispatcher at a
 * throttled rate. The dispatcher reads user-id and network status back through the DbSession
 * methods, and the saved config decides per key whether isEventOpen lets an event through.
 */
package com.up.ads.analysis.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.up.ads.analysis.adid.AdIdFetcher;
import com.up.ads.analysis.database.manager.DbManager;
import com.up.ads.analysis.database.manager.SqliteDbManager;
import com.up.ads.analysis.database.command.DbCallback;
import com.up.ads.analysis.database.command.DbCommand;
import com.up.ads.analysis.database.command.DbCommandFactory;
import com.up.ads.analysis.database.command.DbOrderType;
import com.up.ads.analysis.database.listener.DbResultListener;
import com.up.ads.analysis.event.AnalysisEvent;
import com.up.ads.analysis.privacy.manager.PrivacyInfoManager;
import com.up.ads.analysis.util.DataDirUtils;
import com.up.ads.analysis.util.Logger;
import com.up.ads.analysis.util.SdkUtils;
import com.up.ads.analysis.sdk.api.ALYInitDelegate;
import com.up.ads.analysis.sdk.api.AnalyticsApi;
import com.up.ads.analysis.sdk.api.GetUerIdListener;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.analysis.session.DbSession;
import com.up.ads.analysis.session.EventDispatcher;
import com.up.ads.analysis.session.worker.db.EventDbDispatcher;
import com.up.ads.analysis.storage.KeyValueStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代码控制器
 */

public class AnalysisController implements DbSession, DbResultListener {
    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile AnalysisController instance = null;

    /**
     * Shared with other components through getState; it is null until initialize runs init, which
     * is why several methods check it first.
     */
    private ControllerState state;
    private DbManager dbManager;
    private Context context;
    private EventDispatcher notifier;
    private Handler handler;
    /**
     * Guards initialize so later calls are ignored.
     */
    private boolean initialized;
    private AdIdFetcher adIdFetcher;
    /**
     * Customer id supplied by the caller; runInit and setCustomerId reconcile it with the
     * persisted value.
     */
    private String customerId;
    private boolean disableAccessPrivacyInfo;

    private List<GetUerIdListener> userIdListeners;
    private ALYInitDelegate initDelegate;
    /**
     * Holds events inserted before the database manager exists; runInit replays them, and
     * insertEvent trims it once it grows past 256 entries.
     */
    private Vector<AnalysisEvent> pendingEvents = new Vector<AnalysisEvent>(10);
    /**
     * Time of the last dispatch triggered by onDatabaseInserted, used to throttle bursts; zero
     * until the first one.
     */
    private long lastInsertNotifyTime;

    public static AnalysisController getInstance() {
        if (instance == null) {
            synchronized (AnalysisController.class) {
                if (instance == null) {
                    instance = new AnalysisController();
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        HandlerThread ht = new HandlerThread("avidlyanalysis_controller");
        ht.start();
        // This thread's looper runs runInit and the delayed task from setUserId, keeping them off
        // the caller's thread.
        handler = new Handler(ht.getLooper());
        state = new ControllerState();
        notifier = new EventDbDispatcher();
        // The session is this controller, so the dispatcher can call back hasUserId,
        // isNetworkAvailable and execute.
        notifier.setSession(this);

        //如果没有初始化，初始化下
        if (!KeyValueStore.isInitialized()) {
            KeyValueStore.init(this.context);
        }

    }

    /**
     * Runs once on the handler thread after initialize. The order matters: cached config is loaded
     * before check-in, and pending events are replayed last.
     */
    private void runInit(ALYInitDelegate initDelegate) {
        updateDebugFlag();
        // Queues a reset that makes every stored event sendable again with zero failures, before
        // the dispatcher is first triggered below.
        resetSendState();

        if (!PrivacyInfoManager.getInstance().isInitialized()) {
            PrivacyInfoManager.getInstance().init(this.context);
        }
        // The privacy flag is sticky. If it was set in memory it is persisted as 1; otherwise the
        // stored value decides, so a disable from an earlier run survives restarts.
        if (!this.disableAccessPrivacyInfo) {

            this.disableAccessPrivacyInfo = KeyValueStore.getInt("key_disable_access_privacy_info") == 1;
        } else {
            KeyValueStore.putInt("key_disable_access_privacy_info", 1);
        }
        this.state.disableAccessPrivacyInfo = this.disableAccessPrivacyInfo;

        // An in-memory id set before startup wins over a different stored one and overwrites it,
        // so stored "a" with set "b" saves "b". If only the stored id exists, it is adopted.
        String customerId = KeyValueStore.getString("key_customer_id");
        if (!TextUtils.isEmpty(customerId)) {

            if (!TextUtils.isEmpty(this.customerId) && !customerId.equals(this.customerId)) {

                customerId = this.customerId;
                KeyValueStore.writeString("key_customer_id", customerId);
            } else {
                this.customerId = customerId;
            }
        } else if (!TextUtils.isEmpty(this.customerId)) {
            customerId = this.customerId;
            KeyValueStore.writeString("key_customer_id", customerId);
        }

        this.state.customerId = customerId;

        if (SdkFlags.debugEnabled) {
            Logger.log("===> xxx customerid: " + customerId);
            Logger.log("===> xxx customerid: " + customerId);
            Logger.log("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
            Logger.log("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
        }

        // Persisted user id; it is empty on first run, which chooses the advertising-id path
        // below.
        this.state.userId = KeyValueStore.getString("userId");

        this.state.networkType = SdkUtils.getNetworkType(this.context);
        this.state.lastCheckinTime = KeyValueStore.getLong("sp_key_last_checkin_time");

        String oldCheckinKey = KeyValueStore.getString("checkin_key");

        if (!TextUtils.isEmpty(oldCheckinKey)) {
            KeyValueStore.putString("checkin_key", "_CI");
        }

        // First dispatch, so events already in the table start being sent.
        this.notifier.dispatch();

        if (adIdFetcher == null) {
            adIdFetcher = new AdIdFetcher();
        }

        // Without a user id the ad id is always refreshed. With one, a refresh is retried only
        // while the persisted counter is below 3 and the GAID is still empty. Finding a GAID sets
        // the counter to 3, which stops further attempts.
        if (TextUtils.isEmpty(this.state.userId)) {
            adIdFetcher.refresh();
        } else {
            //最多取GAID三次
            int tryTimes = KeyValueStore.getInt("key_gaid_retry_times");
            if (tryTimes < 3) {
                if (TextUtils.isEmpty(SdkUtils.getGaid(this.context))) {
                    adIdFetcher.refresh();
                    tryTimes++;
                    KeyValueStore.putInt("key_gaid_retry_times", tryTimes);
                } else {
                    KeyValueStore.putInt("key_gaid_retry_times", 3);
                }
            }
        }

        //需要保证第一次启动的时候，能够读取已经保存的config_ver和keys
        File destDir = this.context.getFilesDir();
        // Reloads the config saved by saveConfig, so isEventOpen has key rules at startup before a
        // fresh config arrives.
        if (destDir.exists()) {
            File file = new File(destDir, "config_json_" + SdkUtils.getFileSuffix(this.context) + ".txt");

            if (SdkFlags.verboseLogging) {
                Logger.log("read Config file: " + file.getName() + ",exist: " + file.exists());
            }
            String config = SdkUtils.readFile(file);
            if (!TextUtils.isEmpty(config)) {
                saveConfig(config);
            }
        }

        adIdFetcher.start();


        // Referrer handling and the check-in report run only when SdkUtils allows init tasks in
        // this context.
        if (SdkUtils.canRunInitTasks(this.context)) {
            if (null != initDelegate) {
                String reffer = KeyValueStore.getString("receive_reffer");
                String userId = this.state.userId;

                if (SdkFlags.debugEnabled) {
                    Logger.log("===> SQL_KEY_RECEIVE_REFFER: " + reffer);
                    Logger.log("===> userId: " + userId);
                }
                initDelegate.doBackgroundOnInting(reffer, userId);
            }
            // shouldCheckIn stamps the time on the very first run, so the init event is reported
            // once per check-in interval.
            if (shouldCheckIn()) {
                AnalyticsApi.reportInitEvent();
            }
        }

        if (pendingEvents.size() > 0) {
            try {
                // Snapshot then clear, so events added meanwhile stay buffered. dbManager is set
                // by now, so each replayed insertEvent goes to the database and not back into the
                // buffer.
                Vector<AnalysisEvent> events = new Vector<AnalysisEvent>(pendingEvents);
                pendingEvents.clear();
                int n = events.size();
                while (n > 0) {
                    insertEvent(events.remove(0));
                    n--;
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * Accepts non-empty keys of at most 128 chars made only of printable ASCII (codes 32 to 126).
     * For example "level_up" passes, while null, a tab or an accented letter fails.
     */
    private boolean isValidKey(String key) {
        boolean ret = false;
        if (!TextUtils.isEmpty(key)) {
            int length = key.length();
            if (length <= 128) {
                for (char c : key.toCharArray()) {
                    if (c >= 32 && c < 127) {
                        continue;
                    } else {
                        if (SdkFlags.debugEnabled) {
                            Logger.log("the key invalid char: " + c);
                        }
                        return ret;
                    }
                }
                ret = true;
            } else {
                if (SdkFlags.debugEnabled) {
                    Logger.log("the key's length: " + length);
                }
            }
        }
        return ret;
    }

    /**
     * Turns the config's "keys" JSON into a map from key to JSONObject rule. An entry whose value
     * is not itself a JSON object is skipped, and unparsable input yields an empty map.
     */
    private Map<String, JSONObject> parseSqlKeys(String openKeys) {
        Map<String, JSONObject> map = new ConcurrentHashMap<String, JSONObject>();
        if (!TextUtils.isEmpty(openKeys)) {
            try {
                JSONObject jsonObject = new JSONObject(openKeys);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.get(key).toString();
                    try {
                        map.put(key, new JSONObject(value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * Turns debug logging on when a file named log.txt exists in the SDK data directory; it never
     * turns it off.
     */
    private void updateDebugFlag() {
        if (!SdkFlags.debugEnabled) {
            try {
                String dataDir = DataDirUtils.getDataDir(context);
                Logger.log("xxx ==> dataDir: " + dataDir);
                if (!TextUtils.isEmpty(dataDir)) {
                    File dir = new File(dataDir);
                    if (dir.exists()) {
                        File log = new File(dir, "log.txt");
                        SdkFlags.debugEnabled = log.exists();
                        Logger.log("xxx ==> dataDir exist: " + SdkFlags.debugEnabled);
                    } else {
                        Logger.log("xxx ==> dataDir path not exist ");
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without listeners or a user id. It copies the listeners under their lock and
     * calls them outside it, so the lock is not held during callbacks; exceptions from listeners
     * are swallowed.
     */
    private void notifyUserIdListeners() {
        if (userIdListeners != null && !TextUtils.isEmpty(state.userId)) {
            try {
                ArrayList<GetUerIdListener> listeners = new ArrayList<GetUerIdListener>();
                synchronized (userIdListeners) {
                    listeners.addAll(userIdListeners);
                }
                for (GetUerIdListener listener : listeners) {
                    listener.onSuccess(state.userId);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Goes through executeDbCommand, so the reset is dropped if dbManager is null. runInit is
     * posted only after initialize has set it.
     */
    private void resetSendState() {
        //将发送失败次数重置为0，重新发送:
        // UPDATE EventTable2 set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0
        executeDbCommand(DbCommandFactory
                .createSqlCommand("UPDATE EventTable2 set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0",
                        DbOrderType.ALYDBOrderTypeResetSendState));
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(Object value) {
        // Doubles single quotes so values can sit inside quoted SQL literals, e.g. it's becomes
        // it''s; null becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * Only the first call has effect. The database is opened on the caller's thread before runInit
     * is posted, so events inserted from here on go straight to the database.
     */
    public void initialize(Context context, String appId, String channel, boolean enable, ALYInitDelegate delegate) {
        if (!this.initialized) {
            init(context);
            initDelegate = delegate;
            SdkFlags.sdkEnabled = enable;
            this.state.channelId = channel;
            this.state.appId = appId;

            this.dbManager = new SqliteDbManager();
            this.dbManager.open(this.context, "channelTable" + SdkUtils.getFileSuffix(this.context) + ".db", 4);
            // Registers for insert notifications on EventTable2, which arrive in
            // onDatabaseInserted.
            this.dbManager.addTableListener("EventTable2", this);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runInit(initDelegate);
                }
            }, 0);
            this.initialized = true;
        }
    }

    /**
     * Silently ignores null commands and calls made before initialize.
     */
    public void executeDbCommand(DbCommand cmd) {
        if (cmd != null) {
            if (dbManager != null) {
                dbManager.execute(cmd);
            }
        }
    }

    @Override
    public void execute(DbCallback callback, Object data) {
        // Wraps the callback and its data into a command, so the dispatcher's work runs through
        // the database manager. dbManager is not null-checked here, so initialize must have run.
        dbManager.execute(DbCommandFactory.createCallbackCommand(callback, data));
    }

    public void insertEvent(AnalysisEvent alyEvent) {
        if (null != alyEvent) {
            if (dbManager != null) {
                //将事件插入数据库
                DbCommand command = new DbCommand();
                command.orderType = DbOrderType.ALYDBOrderTypeInsertData;
                // Normalizes the event: a null msgKey is stored as an empty string, sendState 1
                // matches the value resetSendState writes, and a zero date is stamped with the
                // current time.
                if (alyEvent.msgKey == null) {
                    alyEvent.msgKey = "";
                }
                alyEvent.sendState = 1;
                if (alyEvent.date == 0) {
                    alyEvent.date = System.currentTimeMillis();
                }

                StringBuilder insert = new StringBuilder();
                // Text fields are escaped and single-quoted, while sendState, level and date go in
                // unquoted as numbers; e.g. key a'b is written as 'a''b'.
                insert.append("INSERT INTO ").append("EventTable2").append("(")
                        .append("key").append(", ")
                        .append("sendState").append(", ")
                        .append("value").append(", ")
                        .append("msgKey").append(", ")
                        .append("level").append(", ")
                        .append("date").append(") VALUES (")

                        .append('\'').append(escapeSql(alyEvent.key)).append('\'').append(',')
                        .append(alyEvent.sendState).append(',')

                        .append('\'').append(escapeSql(alyEvent.value)).append('\'').append(',')
                        .append('\'').append(escapeSql(alyEvent.msgKey)).append('\'').append(',')
                        .append(alyEvent.level).append(',')
                        .append(alyEvent.date).append(')');

                command.sql = insert.toString();
                command.tableName = "EventTable2";
                dbManager.execute(command);

            } else {
                // Once the buffer holds more than 256, the loop removes the 7 oldest (i runs 1 to
                // 7) before adding, so 257 entries drop to 250, then become 251.
                if (pendingEvents.size() > 256) {
                    int i = 0;
                    while (++i < 8) {
                        pendingEvents.remove(0);
                    }
                }
                pendingEvents.add(alyEvent);
            }
        }
    }

    /**
     * 插入新的数据后回调
     */
    @Override
    public void onDatabaseInserted(String tableName) {
        if (SdkFlags.verboseLogging) {
            Logger.log("onDBInserted call for tableName:" + tableName);
        }

        // Skips the dispatch when the previous one ran less than 12 ms ago, so a burst of inserts
        // triggers few dispatches.
        if (lastInsertNotifyTime > 0) {
            long dxtime = System.currentTimeMillis() - lastInsertNotifyTime;
            if (dxtime < 12) {
                if (SdkFlags.verboseLogging) {

                    Logger.log("onDatabaseDidInsertData, 两次通知的时间太短，dxtime:" + dxtime);
                }
                return;
            }
        }
        lastInsertNotifyTime = System.currentTimeMillis();
        if (SdkFlags.verboseLogging) {
            Logger.log("onDatabaseDidInsertData, will call notifyDatabaseDidInsertEvent");
        }
        notifier.dispatch();
    }

    public ControllerState getState() {
        return state;
    }

    /**
     * The id is persisted and applied only when it differs from the state's, and a change
     * refreshes the ad id. Before initialize the state is null, so the id is only kept in the
     * field until runInit applies it.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;

        if (getInstance().getState() != null && !TextUtils.isEmpty(this.customerId)) {
            String savedCustomerId = getInstance().getState().customerId;
            if (TextUtils.isEmpty(savedCustomerId) || !savedCustomerId.equals(this.customerId)) {
                savedCustomerId = this.customerId;
                KeyValueStore.writeString("key_customer_id", savedCustomerId);
                getInstance().getState().customerId = savedCustomerId;
                if (adIdFetcher != null) {
                    adIdFetcher.refresh();
                }
            }
        }

    }

    /**
     * Prefers the id in the state and falls back to the field, for example before startup has
     * finished.
     */
    public String getCustomerId() {
        if (getInstance().getState() == null) {
            return customerId;
        }

        String cid = getInstance().getState().customerId;
        if (TextUtils.isEmpty(cid)) {
            cid = customerId;
        }
        return cid;
    }

    /**
     * Empty ids are ignored. A new or changed id is persisted, resumes the notifier and notifies
     * listeners. The delegate's post-init step is then scheduled 1 s later on the handler thread,
     * even for an unchanged id, for an APK promotion or when a referrer is stored.
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (TextUtils.isEmpty(state.userId) || !state.userId.equals(userId)) {
                getState().userId = userId;
                KeyValueStore.putString("userId", userId);
                if (!TextUtils.isEmpty(userId)) {
                    notifier.resume();
                    notifyUserIdListeners();
                }
            }

            if (initDelegate != null) {
                if (initDelegate.isApkPromotion() || !TextUtils.isEmpty(KeyValueStore.getString("receive_reffer"))) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SdkFlags.verboseLogging) {
                                Logger.log("===> Reffer GetterTask will restart after userid ok.");
                            }
                            if (initDelegate != null) {
                                initDelegate.doSomethingAfterInit();
                            }

                        }
                    }, 1000);

                }
            }
        }
    }


    /**
     * Before initialize only the field is set; runInit later persists it.
     */
    public void disableAccessPrivacyInfo() {
        disableAccessPrivacyInfo = true;
        if (getInstance().getState() != null) {
            KeyValueStore.putInt("key_disable_access_privacy_info", 1);

            getInstance().getState().disableAccessPrivacyInfo = true;
        }
    }

    /**
     * Invalid keys are never open. A valid key is open unless its config rule has an "open" value
     * other than "1"; a missing config, key or "open" leaves it open.
     */
    public boolean isEventOpen(String key) {
        boolean open = true;
        if (isValidKey(key)) {

            if (state != null && state.configMap != null) {
                Object object = state.configMap.get("sql_keys");
                if (object != null) {
                    if (object instanceof Map) {
                        Map<String, JSONObject> map = (Map<String, JSONObject>) object;
                        if (map.containsKey(key)) {
                            Object key_obj = map.get(key);
                            if (key_obj instanceof JSONObject) {
                                String key_obj_open = ((JSONObject) key_obj).optString("open", null);
                                if (key_obj_open != null) {
                                    open = key_obj_open.equals("1");
                                }
                            }
                        }
                    }
                }
            }
            return open;
        } else {
            return false;
        }
    }

    /**
     * Empty text or the literal "null" is ignored. The raw text is written to disk before parsing,
     * so the next startup reloads it even if parsing here fails.
     */
    public void saveConfig(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            if (!"null".equals(jsonStr)) {
                try {
                    File destDir = context.getFilesDir();
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    File file = new File(destDir, "config_json_" + SdkUtils.getFileSuffix(context) + ".txt");

                    if (SdkFlags.verboseLogging) {
                        Logger.log("setConfig saved file: " + file.getName() + ",exist: " + file.exists());
                    }
                    SdkUtils.writeFile(jsonStr, file);

                    JSONObject object = new JSONObject(jsonStr);
                    String ver = object.optString("config_ver");
                    String keys = object.optString("keys");
                    if (SdkFlags.verboseLogging) {
                        Logger.log("ver:" + ver);
                        Logger.log("keys:" + keys);
                    }

                    if (state.configMap == null) {
                        state.configMap = new ConcurrentHashMap<String, Object>();
                    }
                    Map<String, JSONObject> map = parseSqlKeys(keys);
                    // The clear and the two puts happen as one step for any code that also locks
                    // on this map.
                    synchronized (state.configMap) {
                        state.configMap.clear();
                        state.configMap.put("sql_config_ver", ver);
                        state.configMap.put("sql_keys", map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first ever call records the current time and returns true. Later calls return true once
     * more than 21,595,000 ms (just under 6 hours) have passed, without updating the time; only
     * updateCheckinTime does that.
     */
    public boolean shouldCheckIn() {
        boolean ok = false;
        if (state != null) {
            if (state.lastCheckinTime == 0) {
                updateCheckinTime();
                ok = true;
            } else {
                if (System.currentTimeMillis() - state.lastCheckinTime > 21595000L) {
                    ok = true;
                }
            }
        }
        return ok;
    }

    public void updateCheckinTime() {
        if (state != null) {
            KeyValueStore.putLong("sp_key_last_checkin_time", System.currentTimeMillis());
            state.lastCheckinTime = System.currentTimeMillis();
        }
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public boolean hasUserId() {
        return !TextUtils.isEmpty(getState().userId);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Without a context the network is reported as available.
        if (context != null) {
            return SdkUtils.isNetworkConnected(context);
        }
        return true;
    }


}
