/*
 * Reacts to system package-added and package-removed broadcasts: it looks up the download task
 * registered for the affected package, sets its status and forwards the event through
 * DownloadDispatcher to every download callback.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadDispatcher;

/**
 * 应用安装/卸载广播：对应下载任务的安装成功、卸载成功
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        // Package broadcasts carry a package: URI, so the scheme-specific part is the package
        // name; packages with no registered task are ignored.
        DownloadTaskRunner runner = DownloadTaskRegistry.getTaskByPackage(intent.getData().getSchemeSpecificPart());
        if (runner == null) {
            return;
        }
        DownloadTask task = runner.getTask();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            task.setStatus(5);
            DownloadDispatcher.getInstance().onInstallSuccess(task);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            task.setStatus(0);
            DownloadDispatcher.getInstance().onUninstallSuccess(task);
        }
    }
}
