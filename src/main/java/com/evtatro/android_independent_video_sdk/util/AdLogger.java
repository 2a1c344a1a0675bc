/*
 * Writes info messages under one log tag, only while the public showLog switch is on.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.util.Log;

/**
 * 对接入方输出的日志，enableLog打开
 */
public class AdLogger {
    public static boolean showLog = false;

    public static void log(String msg) {
        if (showLog) {
            Log.i("IndependentVideo", msg);
        }
    }
}
