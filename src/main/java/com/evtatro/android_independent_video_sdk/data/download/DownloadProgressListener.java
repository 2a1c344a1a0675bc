/*
 * Single callback reporting a download state change together with a file path.
 */
package com.evtatro.android_independent_video_sdk.data.download;

public interface DownloadProgressListener {
    void onStateChanged(DownloadState state, String path);
}
