/*
 * Single fan-out point for download events: it implements DownloadCallback itself, keeps a list of
 * registered callbacks and relays every event to each of them in registration order on the
 * caller's thread. Producers such as the install broadcast receiver call the shared instance, so
 * consumers only need to register here.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.error.DownloadError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把下载回调转给所有注册的DownloadCallback
 */
public class DownloadDispatcher implements DownloadCallback {
    private static DownloadDispatcher instance;
    /**
     * Copy-on-write so a callback can add or remove callbacks while an event is being dispatched;
     * that dispatch still walks the old snapshot.
     */
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();

    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    public void addCallback(DownloadCallback callback) {
        // Duplicates, judged by equals, are ignored, so registering twice does not deliver each
        // event twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onDownloadWaiting(DownloadTask task) {
        // An exception thrown by one callback propagates out of the loop and the remaining
        // callbacks do not get that event.
        for (DownloadCallback callback : callbacks) callback.onDownloadWaiting(task);
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onDownloadStart(task);
    }

    @Override
    public void onProgressChange(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onProgressChange(task);
    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onDownloadPause(task);
    }

    @Override
    public void onDownloadResume(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onDownloadResume(task);
    }

    @Override
    public void onDownloadCancel(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onDownloadCancel(task);
    }

    @Override
    public void onDownloadFailed(DownloadTask task, DownloadError error) {
        for (DownloadCallback callback : callbacks) callback.onDownloadFailed(task, error);
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onDownloadSuccess(task);
    }

    @Override
    public void onInstallSuccess(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onInstallSuccess(task);
    }

    @Override
    public void onUninstallSuccess(DownloadTask task) {
        for (DownloadCallback callback : callbacks) callback.onUninstallSuccess(task);
    }
}
