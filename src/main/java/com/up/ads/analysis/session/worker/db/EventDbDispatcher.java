/*
 * Moves stored analytics events from EventTable2 to the server in batches. dispatch() queues a
 * QueueItem and posts queryTask to the handler thread unless a drain is already scheduled or
 * running. queryTask waits until a user id exists, then, for each item, asks the DbSession to run
 * queryEventsInDb. That method prunes the table, marks a batch as in flight (sendState '2') and
 * hands it to HttpRequestQueue. When a request finishes, onRequestComplete deletes the rows on
 * success, or resets them to sendState '1' on failure, and polls again if more remain.
 */
package com.up.ads.analysis.session.worker.db;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.database.command.DbCallback;
import com.up.ads.analysis.database.command.DbCommand;
import com.up.ads.analysis.database.cursor.CursorReader;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.analysis.session.DbSession;
import com.up.ads.analysis.session.EventDispatcher;
import com.up.ads.analysis.session.worker.AsyncQueue;
import com.up.ads.analysis.session.worker.http.HttpRequest;
import com.up.ads.analysis.session.worker.http.HttpRequestListener;
import com.up.ads.analysis.session.worker.http.HttpRequestQueue;
import com.up.ads.analysis.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 从数据库取出事件，交给 {@link HttpRequestQueue} 发送到服务器
 **/
public class EventDbDispatcher extends AsyncQueue<QueueItem> implements HttpRequestListener, EventDispatcher {

    /**
     * Must be set through setSession before dispatching; without it, queryTask only logs and
     * onRequestComplete does nothing.
     */
    private DbSession session;

    private HttpRequestQueue requestQueue = new HttpRequestQueue();

    /**
     * 是否还有未发送的事件
     **/
    private boolean hasMoreEvents;

    /**
     * Set when queryTask finds no user id; while it is true, hasUserId is not asked again, so only
     * resume() clearing it lets a later run retry.
     */
    private boolean waitingForUserId;
    /**
     * Once true it stays true, so hasUserId is queried only until it first succeeds.
     */
    private boolean userIdReady;

    /**
     * Start time of the last database query, compared with item timestamps to skip items queued
     * just before it.
     */
    private long lastSendTime;

    public EventDbDispatcher() {
        // Registers for completion callbacks, so that every finished HTTP request leads to cleanup
        // of its rows and possibly another poll.
        requestQueue.setListener(this);
    }

    /**
     * Returns failed events to sendState '1', adds one to the retry counter extra_int, and stamps
     * failtime so the 20-second delay in the selection applies before they are picked again; where
     * must begin with a space.
     */
    private void resetEventsInDb(SQLiteDatabase db, String where) {
        if (SdkFlags.verboseLogging) {
            Logger.log("doResetEventInDBGcd，" + " 更新条件: " + where);
        }

        // A missing or near-empty condition returns early, so the UPDATE never runs without its
        // WHERE clause.
        if (where == null || where.length() < 3) {
            return;
        }

        db.execSQL("UPDATE  EventTable2 set extra_int = extra_int + 1," +
                " sendState='1',failtime= " + System.currentTimeMillis() + where);
        if (SdkFlags.verboseLogging) {
            Logger.log("doResetEventInDBGcd, 更新 sendState = 1 完成");
        }
    }

    /**
     * Removes events the server accepted; where is appended as is, so it must begin with a space,
     * as built in onRequestComplete.
     */
    private void deleteEventsInDb(SQLiteDatabase db, String where) {
        if (SdkFlags.verboseLogging) {
            Logger.log("doDeleteEventInDBGcd，" + " 删除条件：" + where);
        }
        db.execSQL("DELETE FROM  EventTable2" + where);
        if (SdkFlags.verboseLogging) {
            Logger.log("doDeleteEventInDBGcd, 删除 完成");
        }
    }

    /**
     * Counts runs of queryEventsInDb and drives periodic cleanup: runs 0, 10, 20… purge
     * over-retried rows and trim the table; runs 5, 15… only purge.
     */
    private int callCount;

    /**
     * 在这里每次从数据库取出少量事件，
     * 然后通过 {@link HttpRequestQueue} 发送到服务器
     **/
    void queryEventsInDb(SQLiteDatabase db) {
        // With no database, the run ends without touching hasMoreEvents or callCount.
        if (db == null) {
            return;
        }

        if (SdkFlags.verboseLogging) {
            Logger.log("doQueryEventInDBThread callback");
        }

        String sql;
        CursorReader cursor;

        // Both flags are computed before callCount is incremented, so the very first call does
        // both cleanup steps.
        boolean checkDbCount = callCount % 10 == 0;
        boolean delData = callCount % 5 == 0;

        // 删除重试次数过多的事件
        if (delData) {
            // extra_int rises on every failed send in resetEventsInDb, so an event that fails more
            // than 16 times is dropped.
            sql = "Delete from EventTable2 WHERE extra_int > 16";
            db.execSQL(sql);
            if (SdkFlags.verboseLogging) {
                Logger.log("doQueryEventInDBGcd, 删除数据，delSql: " + sql);
            }
        }

        // SELECT语句 WHERE 部分，延时20秒后获取
        String selectWhere = " WHERE sendState='1' AND (failtime=0 OR " +
                System.currentTimeMillis() + "-failtime>20*1000" + ")";

        /** 表中剩余的事件数量 **/
        int totalCount = 0;
        // Counts only sendable rows: sendState '1' and never failed, or failed more than 20 s ago;
        // rows in flight ('2') are left out.
        sql = "SELECT count(*) FROM EventTable2" + selectWhere;
        cursor = new CursorReader();
        cursor.setCursor(db.rawQuery(sql, null));
        if (cursor.hasRow()) {
            cursor.moveToFirst();
            totalCount = cursor.getInt(0, 0);
            if (SdkFlags.debugEnabled) {
                Logger.log("doQueryEventInDBGcd, 当前表中总可发送的数据: " + totalCount);
            }
        } else {
            if (SdkFlags.verboseLogging) {
                Logger.log("doQueryEventInDBGcd, 检查统计表当前可发送的数据总量失败: " + sql);
            }
        }
        cursor.close();
        // Incremented here, so the log at the end of the run shows this run's 1-based number.
        callCount++;

        // 表中缓存大于 6000 ，需要先删除部分事件
        if (checkDbCount && totalCount > 6000) {
            // For example, 6250 sendable rows gives 250 to delete.
            int excess = totalCount - 6000;
            if (SdkFlags.verboseLogging) {
                Logger.log("doQueryEventInDBGcd, 准备删除 " + excess + " 条数据");
            }
            // Ascending level and date, so the lowest-level and oldest sendable events are deleted
            // first.
            String range = " ORDER  BY level ASC, date ASC LIMIT " + excess + " OFFSET 0 ";
            sql = "SELECT id FROM EventTable2" + selectWhere + range;
            sql = "Delete from EventTable2 WHERE ID in (" + sql + ")";
            db.execSQL(sql);
            if (SdkFlags.verboseLogging) {
                Logger.log("doQueryEventInDBGcd, 删除数据，delSql: " + sql);
            }

            // This recount covers the whole table, including in-flight rows, so it can exceed the
            // sendable count it replaces.
            sql = "SELECT count(*) FROM EventTable2";
            cursor = new CursorReader();
            cursor.setCursor(db.rawQuery(sql, null));
            if (cursor.hasRow()) {
                cursor.moveToFirst();
                totalCount = cursor.getInt(0, 0);
                cursor.close();
                if (SdkFlags.verboseLogging) {
                    Logger.log("doQueryEventInDBGcd, 删除后，剩余数: " + totalCount);
                }
            } else {
                if (SdkFlags.verboseLogging) {
                    Logger.log("doQueryEventInDBGcd, 执行删除后查询语句失败: " + sql);
                }
            }
        }

        // With nothing to send, hasMoreEvents keeps its previous value.
        if (totalCount > 0) {
            if (checkDbCount && SdkFlags.verboseLogging) {
                Logger.log("doQueryEventInDBGcd, 当前表中有数据: " + totalCount);
            }

            // A batch holds at most 200 events: highest level first, then newest, then the least
            // recently failed.
            String range = " ORDER  BY level DESC, date DESC, failtime ASC LIMIT 200  OFFSET 0 ";
            sql = "SELECT ID,key,value FROM EventTable2" + selectWhere + range;
            cursor = new CursorReader();
            cursor.setCursor(db.rawQuery(sql, null));
            if (cursor.hasRow()) {
                cursor.moveToFirst();
                ArrayList<HashMap<String, Object>> events = new ArrayList<>();
                StringBuilder strBuilder = new StringBuilder();
                // Builds an ID list such as " ( 3,7," and then, after the comma is trimmed at the
                // next step, " ( 3,7 ) ".
                strBuilder.append(" ( ");

                // region 遍历查询结果
                while (cursor.hasRow()) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("ID", cursor.getNumber("ID"));
                    map.put("key", cursor.getString("key"));
                    map.put("value", cursor.getString("value"));

                    events.add(map);
                    strBuilder.append(cursor.getNumber("ID")).append(",");
                    cursor.moveToNext();
                }
                cursor.close();
                // endregion

                if (events.size() > 0) {
                    strBuilder.deleteCharAt(strBuilder.length() - 1);
                    strBuilder.append(" ) ");
                    if (SdkFlags.verboseLogging) {
                        Logger.log("doQueryEventInDBGcd, 当前表中有数据: " + events.size());
                        Logger.log("doQueryEventInDBGcd, 更新条件：" + strBuilder);
                    }

                    // Marking the batch '2' keeps later runs from selecting it while the HTTP
                    // request is pending; onRequestComplete later deletes or resets these rows.
                    sql = "UPDATE EventTable2 set sendState='2' WHERE ID IN " + strBuilder.toString();
                    db.execSQL(sql);
                    if (SdkFlags.verboseLogging) {
                        Logger.log("doQueryEventInDBGcd, 更新 sendState = 2 成功");
                    }

                    // Estimates what is left, for example 450 sendable minus 200 sent gives 250,
                    // so another poll is planned.
                    totalCount -= events.size();
                    // 发送到服务器
                    requestQueue.addEvents(events);
                } else {
                    if (SdkFlags.verboseLogging) {
                        Logger.log("doQueryEventInDBGcd, 当前表中没有符合条件的数据: ");
                    }
                }

                if (SdkFlags.verboseLogging) {
                    Logger.log("doQueryEventInDBGcd, 第 " + callCount + " 次执行查询完毕.");
                }

                if (totalCount > 0) {
                    hasMoreEvents = true;
                    // A follow-up poll is posted only when the request queue is not busy and the
                    // network is up; otherwise the next onRequestComplete drives polling.
                    if (!requestQueue.isBusy()) {
                        if (session.isNetworkAvailable()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dispatch();
                                }
                            }, 10);
                        } else {
                            if (SdkFlags.debugEnabled) {
                                Logger.log("网络未连接，放弃本次数据库轮循");
                            }
                        }
                    }
                } else {
                    // Stops onRequestComplete from re-polling unless no request is running.
                    hasMoreEvents = false;
                }
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Runs on the handler thread. Clearing scheduled and setting running first means that dispatch
     * calls made during this run only append items, which this loop then consumes, instead of
     * posting a second task.
     */
    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            // 开始访问数据库
            lockRead();
            scheduled = false;
            running = true;
            unlockRead();

            boolean canStart = true;
            if (session != null) {
                if (!userIdReady) {
                    if (!waitingForUserId) {
                        userIdReady = session.hasUserId();
                    }
                    // Without a user id the task stops and leaves its items queued; resume()
                    // clears waitingForUserId and dispatches again.
                    if (!userIdReady) {
                        canStart = false;
                        waitingForUserId = true;
                        if (SdkFlags.debugEnabled) {
                            Logger.log("tryExeQueryRequest, userid，未获取");
                        }
                    }
                }
            }

            // Drains the item list, issuing one database query per item, not per dispatch.
            while (canStart) {
                QueueItem item = null;

                lockRead();

                if (items.size() > 0) {
                    // 取出事件
                    item = items.remove(0);
                } else {
                    // running is cleared under the lock at the moment the list is seen empty, so a
                    // dispatch right after this posts a fresh task.
                    canStart = false;
                    running = false;
                }

                unlockRead();

                // With canStart now false, continue ends the loop.
                if (item == null) {
                    continue;
                }

                // Skips items queued shortly before the last query started: with lastSendTime
                // 1000, an item at 990 gives dxtime -10 and is skipped, while 970 gives -30 and is
                // queried; items at or after lastSendTime always run.
                if (lastSendTime > 0 && item.timestamp > 0) {
                    long dxtime = item.timestamp - lastSendTime;
                    if (dxtime < 0 && dxtime > -20) {
                        if (SdkFlags.verboseLogging) {
                            Logger.log("tryExeQueryRequest, 两次请求的间隔时间太短, dxtime: " + dxtime);
                        }
                        continue;
                    }
                }

                // region 开始执行"从数据库中查数据"的异步任务
                if (session != null) {
                    lastSendTime = System.currentTimeMillis();
                    session.execute(new DbCallback() {
                        @Override
                        public void onCursor(DbCommand cmd, CursorReader cursor) {
                        }

                        @Override
                        public void onDatabase(DbCommand cmd, SQLiteDatabase db) {
                            // Catches any throwable from the query, so a database error ends only
                            // this query and does not escape the callback.
                            try {
                                queryEventsInDb(db);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(DbCommand cmd, boolean success) {
                        }
                    }, null);

                } else {
                    if (SdkFlags.debugEnabled) {
                        Logger.log("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                    }
                }
                // endregion
            }

            // running is cleared on every way out of the task, including the user-id wait, so
            // dispatch can schedule again.
            lockRead();
            running = false;
            unlockRead();
        }
    };

    /**
     * Runs its database work through the session: it updates the rows of the finished request,
     * then decides whether to poll again.
     */
    @Override
    public void onRequestComplete(HttpRequest request, boolean success) {
        if (SdkFlags.verboseLogging) {
            Logger.log("requestComplete, [Request-" + request.id + "-P" + request.getPriority() + "] 等待异步执行, success: " + success);
        }

        if (session != null) {
            session.execute(new DbCallback() {
                @Override
                public void onCursor(DbCommand cmd, CursorReader cursor) {
                }

                @Override
                public void onDatabase(DbCommand cmd, SQLiteDatabase db) {
                    String where;
                    // cmd.data carries request.getIds(), passed as the second argument to execute;
                    // on failure it is replaced by getRetryIds().
                    String ids = (String) cmd.data;
                    if (request != null && ids != null) {
                        if (!success) {
                            ids = request.getRetryIds();
                        }
                        // Strips a trailing comma, so "3,7," becomes " WHERE ID IN (3,7)".
                        if (ids.endsWith(",")) {
                            ids = ids.substring(0, ids.length() - 1);
                        }
                        where = " WHERE ID IN (" + ids + ")";

                        if (!success) {
                            resetEventsInDb(db, where);
                        } else {
                            deleteEventsInDb(db, where);
                        }
                    }

                    if (SdkFlags.verboseLogging) {
                        Logger.log("requestComplete, 是否需要轮询数据：" + (hasMoreEvents ? "YES" : "NO"));
                    }

                    // 上一次请求后，尚有未发送完的数据，再次尝试查询db并发送到服务器
                    if ((hasMoreEvents && !requestQueue.isBusy())
                            || requestQueue.getRunningCount() == 0) {
                        // 开始轮询时间
                        if (SdkFlags.verboseLogging) {
                            Logger.log("requestComplete, httpSession不是很繁忙，仍然偿试轮询");
                        }
                        // Polls when more events remain and the queue is not busy, or whenever no
                        // request is running, even if hasMoreEvents is false.
                        dispatch();
                    }
                }

                @Override
                public void onComplete(DbCommand cmd, boolean success) {
                }
            }, request.getIds());
        }
    }

    @Override
    public void setSession(DbSession session) {
        this.session = session;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Requires setSession to have been called first.
        return session.isNetworkAvailable();
    }

    @Override
    public void dispatch() {
        // http任务积压超过16个时，暂缓从 数据库事件表（EventTable2）取数
        if (requestQueue != null && requestQueue.getQueueSize() > 16) {
            // More than 16 queued HTTP requests makes this call return without queuing an item; a
            // later onRequestComplete restarts polling.
            return;
        }

        boolean needExecute = false;
        lockWrite();
        // Every accepted call adds one item, even when a task is already pending.
        this.items.add(QueueItem.create());
        // The flags are checked and set under the write lock, so concurrent callers post queryTask
        // only once.
        if (!running && !scheduled) {
            needExecute = true;
            scheduled = true;
        }
        unlockWrite();
        if (needExecute) {
            handler.postDelayed(queryTask, 10);
        }
    }

    @Override
    public void resume() {
        // Acts only after queryTask has stopped for lack of a user id; otherwise it does nothing.
        if (waitingForUserId) {
            waitingForUserId = false;
            dispatch();
        }
    }
}
