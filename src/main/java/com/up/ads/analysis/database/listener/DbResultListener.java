/*
 * Listener told the table name after an insert command on that table succeeds.
 */
package com.up.ads.analysis.database.listener;

public interface DbResultListener {
    /**
     * 插入新的数据后回调
     */
    void onDatabaseInserted(String tableName);
}
