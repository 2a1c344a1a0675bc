/*
 * Static helpers for the apk downloader: loading saved tasks from DownloadDatabase, choosing a
 * save path, simple file checks, storage and network state, and the installed version of a
 * package.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.db.DownloadDatabase;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;

import java.io.File;
import java.util.ArrayList;

public class DownloadFileUtils {

    public static ArrayList<DownloadTask> readTasks(Context context) {
        return new ArrayList<>(new DownloadDatabase(context).getAllTasks());
    }

    public static String getSavePath(Context context, DownloadTask task) {
        // Uses DownloadConfig.downloadDir when set, else the app's external files "apk" folder;
        // the file is named after the package, e.g. com.example.app.apk, so each package maps to
        // one file.
        File dir = DownloadConfig.downloadDir != null ? new File(DownloadConfig.downloadDir) : context.getExternalFilesDir("apk");
        return new File(dir, task.getPackageName() + ".apk").getPath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static int getInstalledVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            // -1 stands for a package that is not installed or could not be looked up.
            return -1;
        }
    }

    /**
     * 当前网络类型：wifi、mobile，无网络为空串
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network or a network that is not connected all give the empty
        // string; any connected type other than wifi counts as mobile.
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
