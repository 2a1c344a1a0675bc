/*
 * Stand-in for com.dvx.db.DbHelper of the DVX jar: a SQLite helper over one database file that creates
 * the given tables, hands version upgrades to a DbUpgradeListener and runs queries and changes.
 */
package com.dvx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private final String[] createSqls;
    private final DbUpgradeListener upgradeListener;

    public DbHelper(Context context, String dbName, String[] createSqls, int version, DbUpgradeListener upgradeListener) {
        super(context, dbName, null, version);
        this.createSqls = createSqls;
        this.upgradeListener = upgradeListener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : createSqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
