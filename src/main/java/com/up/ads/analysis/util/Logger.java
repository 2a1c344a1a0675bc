/*
 * Writes info-level log lines under one fixed tag.
 */
package com.up.ads.analysis.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "AdsAnalysis";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
