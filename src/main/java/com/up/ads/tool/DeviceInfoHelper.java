/*
 * Labels the current connection from the active NetworkInfo that ConnectivityManager returns.
 */
package com.up.ads.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfoHelper {

    // 返回 "wifi"、"mobile" 或 "none"，不返回null
    public static String getNetWorkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Every connected type other than TYPE_WIFI, such as ethernet, is reported as
            // "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable e) {
            return "none";
        }
    }
}
