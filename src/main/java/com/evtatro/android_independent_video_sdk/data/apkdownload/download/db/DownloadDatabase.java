/*
 * Persists apk download tasks in one local database table through DbHelper, one row per task id.
 * updateTask works as an upsert that addTask and completeTask reuse, getAllTasks rebuilds a
 * DownloadTask from every row, and the delete methods remove rows by id or by package name. Each
 * public method closes the helper before returning.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dvx.db.DbHelper;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;

import java.util.ArrayList;
import java.util.Collection;

/**
 * apk下载任务的本地记录
 */
public class DownloadDatabase {
    private static final String TABLE = "Download_Task";
    private final DbHelper dbHelper;

    public DownloadDatabase(Context context) {
        // Columns mirror the fields written by updateTask; flag and retryCount are not stored, so
        // tasks read back have both at their default of 0.
        dbHelper = new DbHelper(context, "independent_download.db", new String[]{"CREATE TABLE IF NOT EXISTS " + TABLE + " (\n" +
                "[id] INTEGER PRIMARY KEY,\n" +
                "[url] VAR CHAR,\n" +
                "[appName] VAR CHAR,\n" +
                "[packageName] VAR CHAR,\n" +
                "[status] INTEGER,\n" +
                "[downloadedSize] INTEGER,\n" +
                "[startTime] VAR CHAR)"}, 1, null);
    }

    public void addTask(DownloadTask task) {
        updateTask(task);
    }

    public void completeTask(DownloadTask task) {
        // The status is changed on the caller's own object before saving, so that object also
        // reads 4 afterwards.
        task.setStatus(4);
        updateTask(task);
    }

    public void updateTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getDownloadUrl());
        values.put("appName", task.getAppName());
        values.put("packageName", task.getPackageName());
        values.put("status", task.getStatus());
        values.put("downloadedSize", task.getDownloadedSize());
        values.put("startTime", task.getStartTime());
        // When the update by id returns 0 the row is inserted instead, so the same call both
        // creates and overwrites a record.
        if (dbHelper.update(TABLE, values, "id=?", new String[]{String.valueOf(task.getId())}) == 0) {
            dbHelper.insert(TABLE, values);
        }
        dbHelper.close();
    }

    public void deleteTask(long id) {
        dbHelper.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
        dbHelper.close();
    }

    public void deleteByPackage(String packageName) {
        dbHelper.delete(TABLE, "packageName=?", new String[]{packageName});
        dbHelper.close();
    }

    public Collection<DownloadTask> getAllTasks() {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = dbHelper.query(TABLE, null, null, null, null);
        // Every row becomes a new DownloadTask object; an empty table yields an empty list, not
        // null.
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask();
            task.setId(cursor.getLong(cursor.getColumnIndex("id")));
            task.setDownloadUrl(cursor.getString(cursor.getColumnIndex("url")));
            task.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
            task.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
            task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            task.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloadedSize")));
            task.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
            tasks.add(task);
        }
        cursor.close();
        dbHelper.close();
        return tasks;
    }
}
