/*
 * Stores int and long values in one private SharedPreferences file, up_ads_sp, opened through the
 * application context. A missing key reads as 0, which cannot be told apart from a stored 0.
 * Writes use apply(), which updates memory at once and writes to disk asynchronously.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
    private static final String SP_NAME = "up_ads_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }
}
