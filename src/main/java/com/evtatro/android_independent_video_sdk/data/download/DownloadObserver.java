/*
 * Per-download callbacks keyed by int id: start, progress against total, finished file path, error
 * message.
 */
package com.evtatro.android_independent_video_sdk.data.download;

public interface DownloadObserver {
    void onStart(int id);

    void onProgress(int id, float progress, float total);

    void onEnd(int id, String filePath);

    void onError(int id, String message);
}
