/*
 * States given to DownloadProgressListener: in progress, completed or failed.
 */
package com.evtatro.android_independent_video_sdk.data.download;

public enum DownloadState {
    Progressing,
    Completed,
    Fail
}
