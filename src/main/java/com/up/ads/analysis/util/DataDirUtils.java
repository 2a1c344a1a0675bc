/*
 * Returns the app's external files directory path, or null when that storage is unavailable.
 */
package com.up.ads.analysis.util;

import android.content.Context;

import java.io.File;

public class DataDirUtils {

    /**
     * 开发者可访问的外部目录，放入 log.txt 即打开调试日志
     */
    public static String getDataDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
