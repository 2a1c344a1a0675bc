/*
 * Static wrapper over one private SharedPreferences file whose name ends with AppInfo's key suffix
 * for the context. init must run first: isInitialized reports whether it has, putLong silently
 * does nothing until then, and the other accessors use prefs without a check. Writes use apply, so
 * they are committed asynchronously; missing keys read as null, 0 or 0L.
 */
package com.up.ads.analysis.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.up.ads.analysis.util.AppInfo;

public class KeyValueStore {
    private static SharedPreferences prefs;

    /**
     * Calling this again replaces prefs with the file for the new context's suffix.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(
                "avidly_ads_analysis_key_dic_" + AppInfo.getKeySuffix(context),
                Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.apply();
    }

    public static void putLong(String key, long value) {

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong(key, value);
            ed.apply();
        }
    }

    public static String getString(String key) {
        return prefs.getString(key, null);
    }


    public static void putString(String key, String value) {
        writeString(key, value);
    }

    public static boolean isInitialized() {
        return prefs != null;
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void writeString(String key, String value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        ed.apply();
    }

    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }
}
