/*
 * Process-wide mutable switches; AnalyticsApi reads debugEnabled to log raw payloads.
 */
package com.up.ads.analysis.sdk.api;

public class SdkFlags {
    public static boolean debugEnabled = false;
    public static boolean verboseLogging = false;
    public static boolean sdkEnabled = true;
}
