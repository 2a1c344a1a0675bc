/*
 * Debug logging gate for ad events.
 */
package com.up.ads.reporter;

import android.util.Log;

import com.up.ads.analysis.sdk.api.SdkFlags;

// 调试上报：SDK数据目录下存在 log.txt 时打开，每条一行写入日志 (tag UPAdsReporter)
public class Reporter {
    public static final String TAG = "UPAdsReporter";

    public static boolean isEnabled() {
        return SdkFlags.debugEnabled;
    }

    /**
     * Emits "placement | affName | requestId | msg" at info level only when the debug flag is on;
     * otherwise the call does nothing.
     */
    public static void report(String placement, String affName, String requestId, String msg) {
        if (isEnabled()) {
            Log.i(TAG, placement + " | " + affName + " | " + requestId + " | " + msg);
        }
    }
}
