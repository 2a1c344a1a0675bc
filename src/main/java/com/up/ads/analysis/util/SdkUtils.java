/*
 * Device helpers for the analysis code. They give network state from ConnectivityManager, the
 * stored advertising ID, a per-process suffix that tells the main process from the others, and
 * UTF-8 file reading and writing.
 */
package com.up.ads.analysis.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.up.ads.analysis.storage.KeyValueStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SdkUtils {

    public static int getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // -1 when there is no active network or the lookup failed; otherwise the
        // ConnectivityManager type constant.
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Any exception yields null, which callers treat as no network.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** AdIdFetcher 取得的广告id **/
    public static String getGaid(Context context) {
        return KeyValueStore.getString("key_gaid");
    }

    /**
     * 进程后缀：主进程为空，其他进程为 "_" + 进程名冒号后部分
     */
    public static String getFileSuffix(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Matches this process by pid. For example, "com.app:push" gives "_push".
                if (info.pid == Process.myPid() && info.processName != null && info.processName.contains(":")) {
                    return "_" + info.processName.substring(info.processName.indexOf(':') + 1);
                }
            }
        }
        // Also returned when the process list is unavailable or this process is not found, so
        // those cases count as the main process.
        return "";
    }

    /** 只在主进程中执行初始化任务 **/
    public static boolean canRunInitTasks(Context context) {
        return getFileSuffix(context).length() == 0;
    }

    public static String readFile(File file) {
        try {
            // Returns null on any read error.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(String content, File file) throws IOException {
        // Replaces any existing file content. The stream is closed even when the write fails, and
        // the IOException still propagates.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
