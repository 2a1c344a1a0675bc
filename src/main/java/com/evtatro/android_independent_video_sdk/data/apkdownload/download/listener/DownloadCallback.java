/*
 * Lifecycle events of an apk download task, from waiting through progress, pause, resume, cancel
 * and failure to success, install and uninstall; DownloadDispatcher implements it to relay each
 * event to every registered callback.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.error.DownloadError;

/**
 * apk下载任务的状态回调
 */
public interface DownloadCallback {
    void onDownloadWaiting(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onProgressChange(DownloadTask task);

    void onDownloadPause(DownloadTask task);

    void onDownloadResume(DownloadTask task);

    void onDownloadCancel(DownloadTask task);

    void onDownloadFailed(DownloadTask task, DownloadError error);

    void onDownloadSuccess(DownloadTask task);

    void onInstallSuccess(DownloadTask task);

    void onUninstallSuccess(DownloadTask task);
}
