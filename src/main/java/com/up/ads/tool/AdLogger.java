/*
 * Static front for android.util.Log that writes every message under the single tag UPAds, with the
 * level set by the method called. String.valueOf turns a null message into the text "null", so
 * callers may pass null. log, info and notice all write at info level, and trace and verbose both
 * write at verbose level. The logInfo, logWarning, logError and logException forms only forward to
 * info, warn and error.
 */
package com.up.ads.tool;

import android.util.Log;

public class AdLogger {
    private static final String TAG = "UPAds";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void trace(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable e) {
        Log.d(TAG, String.valueOf(msg), e);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void notice(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logWarning(String msg) {
        warn(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logError(String msg, Throwable e) {
        error(msg, e);
    }

    public static void logException(String msg, Throwable e) {
        error(msg, e);
    }
}
