/*
 * App-wide string key-value store on a private SharedPreferences file, created once from the
 * application context. getValue returns null for a missing key, and setValue writes with apply, so
 * getValue sees the new value at once while the disk write happens in the background.
 */
package com.evtatro.android_independent_video_sdk.data.keys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储（发布id、用户id、按cid保存的下载信息）
 */
public class PackageInfoStore {
    private static PackageInfoStore instance;
    private final SharedPreferences preferences;

    private PackageInfoStore(Context context) {
        preferences = context.getSharedPreferences("independent_video_store", Context.MODE_PRIVATE);
    }

    public static synchronized PackageInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new PackageInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
