/*
 * Stand-in for com.dvx.db.DbUpgradeListener of the DVX jar: told when DbHelper's schema version grows.
 */
package com.dvx.db;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
