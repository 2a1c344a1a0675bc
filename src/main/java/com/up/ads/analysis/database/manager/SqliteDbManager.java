/*
 * SQLite-backed DbManager that runs every command on one dedicated HandlerThread, so commands
 * execute one at a time in the order execute was called. open creates that thread and the open
 * helper, so it must run before execute. runCommand performs a command and reports to its
 * callback, then tells that table's listeners about a successful insert.
 */
package com.up.ads.analysis.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.up.ads.analysis.database.command.DbCommand;
import com.up.ads.analysis.database.command.DbOrderType;
import com.up.ads.analysis.database.listener.DbResultListener;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.analysis.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SqliteDbManager implements DbManager {

    /**
     * Event table schema. failtime and extra_int default to 0, so inserts may omit them.
     */
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS EventTable2 ("
            + "ID INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, msgKey TEXT, sendState INTEGER, "
            + "failtime INTEGER NOT NULL DEFAULT 0, level INTEGER, date INTEGER, extra_int INTEGER NOT NULL DEFAULT 0)";

    private SQLiteOpenHelper helper;
    private Handler handler;
    /**
     * The concurrent map and copy-on-write lists let listeners be added from any thread while the
     * database thread iterates them.
     */
    private Map<String, List<DbResultListener>> tableListeners = new ConcurrentHashMap<String, List<DbResultListener>>();

    @Override
    public void open(Context context, String dbName, int version) {
        HandlerThread ht = new HandlerThread("alydbmanager");
        ht.start();
        handler = new Handler(ht.getLooper());
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_EVENT_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A version change drops the event table and recreates it empty, which discards
                // all stored events.
                db.execSQL("DROP TABLE IF EXISTS EventTable2");
                onCreate(db);
            }
        };
    }

    @Override
    public void addTableListener(String tableName, DbResultListener listener) {
        List<DbResultListener> listeners = tableListeners.get(tableName);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<DbResultListener>();
            tableListeners.put(tableName, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void execute(final DbCommand cmd) {
        // Posting to the single-thread handler serialises commands. execute requires open to have
        // run first, since handler is assigned there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                runCommand(cmd);
            }
        });
    }

    private void runCommand(DbCommand cmd) {
        boolean success = true;
        try {
            // Opening the database is inside the try, so a failure to open counts as a failed
            // command, the same as an SQL error.
            SQLiteDatabase db = helper.getWritableDatabase();
            if (cmd.orderType == DbOrderType.ALYDBOrderTypeCallback) {
                // Callback commands hand the open database to the callback and ignore sql.
                cmd.callback.onDatabase(cmd, db);
            } else {
                db.execSQL(cmd.sql);
            }
        } catch (Throwable t) {
            success = false;
            if (SdkFlags.debugEnabled) {
                Logger.log("db command failed: " + cmd.sql + ", " + t);
            }
        }
        // Any command with a callback gets onComplete, on success or failure, before insert
        // listeners run.
        if (cmd.callback != null) {
            cmd.callback.onComplete(cmd, success);
        }
        // Listeners are told only after a successful insert-type command whose tableName is set.
        if (success && cmd.orderType == DbOrderType.ALYDBOrderTypeInsertData && cmd.tableName != null) {
            List<DbResultListener> listeners = tableListeners.get(cmd.tableName);
            if (listeners != null) {
                for (DbResultListener listener : listeners) {
                    listener.onDatabaseInserted(cmd.tableName);
                }
            }
        }
    }
}
