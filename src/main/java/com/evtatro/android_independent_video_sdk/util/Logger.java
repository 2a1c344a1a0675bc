/*
 * Writes SDK log lines through android.util.Log under a configurable tag, optionally prefixed with
 * the calling thread's name and the calling method. Settings are changed through a builder
 * returned by init, which starts from the current static values and changes them only when apply
 * is called. The level char is ranked by its place in "vdiwe". debug output is dropped when the
 * level ranks above 'd', while the e methods always log.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * SDK内部日志
 */
public class Logger {
    private static final String LEVELS = "vdiwe";
    private static String tag = "Logger";
    private static char level = 'v';
    private static boolean showThread = true;
    private static boolean showMethod = false;

    public static Settings init(Context context) {
        return new Settings();
    }

    public static void e(String msg) {
        Log.e(tag, prefix() + msg);
    }

    /**
     * This overload logs under the given tag instead of the configured one, but still adds the
     * configured prefix.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, prefix() + msg);
    }

    public static void debug(String msg) {
        // Level 'w' has index 3, above 'd' at 1, so nothing is logged; a char not in LEVELS gives
        // -1 and lets every debug line through.
        if (LEVELS.indexOf(level) <= LEVELS.indexOf('d')) {
            Log.d(tag, prefix() + msg);
        }
    }

    private static String prefix() {
        String prefix = showThread ? "[" + Thread.currentThread().getName() + "] " : "";
        if (showMethod) {
            // Frame 0 is prefix itself and frame 1 the Logger method that called it, so index 2 is
            // the code that called that Logger method.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            prefix += caller.getClassName() + "." + caller.getMethodName() + ": ";
        }
        return prefix;
    }

    public static class Settings {
        private String tag = Logger.tag;
        private char level = Logger.level;
        private boolean showThread = Logger.showThread;
        private boolean showMethod = Logger.showMethod;

        public Settings setShowThread(boolean showThread) {
            this.showThread = showThread;
            return this;
        }

        public Settings setShowMethod(boolean showMethod) {
            this.showMethod = showMethod;
            return this;
        }

        public Settings setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Settings setLevel(char level) {
            this.level = level;
            return this;
        }

        public void apply() {
            Logger.tag = tag;
            Logger.level = level;
            Logger.showThread = showThread;
            Logger.showMethod = showMethod;
        }
    }
}
