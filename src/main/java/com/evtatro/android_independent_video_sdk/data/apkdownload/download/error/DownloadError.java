/*
 * Carries a download failure message; toString returns it unchanged, so the error can be logged or
 * concatenated directly.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.error;

public class DownloadError {
    private final String message;

    public DownloadError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
