/*
 * Contract for the analysis database: open it once, register per-table insert listeners, then
 * submit commands that run in order.
 */
package com.up.ads.analysis.database.manager;

import android.content.Context;

import com.up.ads.analysis.database.command.DbCommand;
import com.up.ads.analysis.database.listener.DbResultListener;

/**
 * 数据库管理：命令在同一线程上按提交顺序执行
 */
public interface DbManager {
    void open(Context context, String dbName, int version);

    void addTableListener(String tableName, DbResultListener listener);

    void execute(DbCommand cmd);
}
