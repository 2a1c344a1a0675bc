/*
 * Thin wrapper over an Android Cursor for walking query results row by row. setCursor must come
 * first, because the move and get methods use the cursor without a null check.
 */
package com.up.ads.analysis.database.cursor;

import android.database.Cursor;

/**
 * 数据库查询结果读取
 */
public class CursorReader {
    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /** 当前位置之后是否还有数据 **/
    public boolean hasRow() {
        // False for a missing cursor, an empty result, or a position past the last row.
        return cursor != null && cursor.getCount() > 0 && !cursor.isAfterLast();
    }

    public void moveToFirst() {
        cursor.moveToFirst();
    }

    public void moveToNext() {
        cursor.moveToNext();
    }

    public int getInt(int columnIndex, int defaultValue) {
        // Returns defaultValue when the column holds SQL NULL, instead of the cursor's 0.
        return cursor.isNull(columnIndex) ? defaultValue : cursor.getInt(columnIndex);
    }

    public long getNumber(String columnName) {
        // The named column must exist in the result.
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    public String getString(String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
