/*
 * Holds the ad and event endpoint URLs as static strings, built by joining a server base URL from
 * the app manifest's meta-data with the paths given by the loaded config.
 */
package com.evtatro.android_independent_video_sdk.data.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evtatro.android_independent_video_sdk.data.ConfigManager;
import com.evtatro.android_independent_video_sdk.model.ConfigData;

/**
 * 服务器地址：DOMOB_SERVER_URL(meta-data) + config给出的路径
 */
public class ReportUrls {
    public static String adUrl;
    public static String eventUrl;

    public static String getServerUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Gives null when the meta-data block or the key is absent or the package lookup
            // throws.
            return info.metaData == null ? null : info.metaData.getString("DOMOB_SERVER_URL");
        } catch (Exception e) {
            return null;
        }
    }

    public static void initFromConfig(Activity activity) {
        String server = getServerUrl(activity);
        ConfigData config = ConfigManager.getInstance(activity).getConfig();
        // The URLs are plain string concatenation with no separator added; if the server or the
        // config is missing, both fields keep their earlier values, which start as null.
        if (server != null && config != null) {
            adUrl = server + config.adPath;
            eventUrl = server + config.reportPath;
        }
    }
}
