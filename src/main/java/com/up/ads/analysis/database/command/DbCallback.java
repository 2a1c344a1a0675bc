/*
 * Callback contract for callback-type database commands, run on the database thread. onDatabase
 * does the work, then onComplete reports whether it succeeded.
 */
package com.up.ads.analysis.database.command;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.database.cursor.CursorReader;

/**
 * 数据库命令回调，在数据库线程上执行
 */
public interface DbCallback {
    void onCursor(DbCommand cmd, CursorReader cursor);

    void onDatabase(DbCommand cmd, SQLiteDatabase db);

    void onComplete(DbCommand cmd, boolean success);
}
