/*
 * Runs as an unbound background service that listens to the APK download manager and turns
 * download and install events into local task records and ad event reports. onCreate must run
 * first, because it sets the application context, creates the download database and registers this
 * object as a callback, and every callback relies on these. Start, progress, success and install
 * success update the task store in the order a task moves through its life. Start, success,
 * failure and install each look up the ad by task id, then report it or request its tracking URLs.
 * onDestroy undoes the callback and receiver registrations.
 */
package com.evtatro.android_independent_video_sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.domob.android.b.h;

import com.evtatro.android_independent_video_sdk.data.EventReporter;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.DownloadBroadcastReceiver;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.ApkDownloadManager;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.error.DownloadError;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadCallback;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadDispatcher;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.db.DownloadDatabase;
import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.data.keys.PackageInfoStore;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.util.Logger;

public class IndependentService extends Service implements DownloadCallback {

    private Context context;
    private DownloadDatabase downloadTracker;//广告Apk下载的本地管理
    private DownloadBroadcastReceiver downloadReceiver;//apk安装广播
    private h logger=new h(IndependentService.class.getName());
    private DownloadDispatcher downloadListener;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service runs only when started.
        return null;
    }




    /**
     * Listens for package added and removed broadcasts. Those broadcasts carry a package URI, so
     * without the package data scheme the filter would match none of them.
     */
    private void registerPackageReceiver() {
        downloadReceiver = new DownloadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(downloadReceiver, filter);
    }

    public void setDownloadListener(DownloadDispatcher listener) {
        this.downloadListener = listener;
    }

    @Override
    public void onDownloadCancel(DownloadTask task) {
        Logger.e("onDownloadCancel"+task.getAppName());
    }

    @Override
    public void onDownloadFailed(DownloadTask task, DownloadError err) {
        Log.e("----->Ins","dappFailed:"+err.toString());
        Logger.e("onDownloadFailed"+task.getAppName());
        logger.b("onDownloadFailed:"+task.getDetails());
        // The task id is also used as the id in the cached ad table, so a failure is reported only
        // while that ad is still cached.
        AdInfo adInfo= AdDatabase.getInstance(context).getAd((int) task.getId());
        if(adInfo!=null) {
            EventReporter.getInstance(context).reportDownloadFailed(adInfo.adId, adInfo.packageName);
        }

    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        Logger.e("onDownloadPause"+task.getAppName());
    }

    @Override
    public void onDownloadResume(DownloadTask task) {
        Logger.e("onDownloadResume"+task.getAppName());
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        Logger.e("onDownloadStart"+task.getAppName());
        AdInfo info = AdDatabase.getInstance(context).getAd((int) task.getId());
        if (info!=null){
            if (info.downloadTrackings!=null) {
                // Only the URLs under the start key are requested, each with no callback. A
                // missing ad, tracking map or key skips tracking without an error.
                String[] urls = info.downloadTrackings.get("start");
                if (urls!=null) {
                    for (String url : urls) {
                        EventReporter.getInstance(context).requestUrl(url, null);
                    }
                }
            }
        }


        // The task is recorded here so that later progress and success updates have a stored row
        // to change.
        downloadTracker.addTask(task);
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        Logger.e("onDownloadSuccess"+task.getAppName());
        logger.b("onDownloadSuccess : "+task.getDetails());
        downloadTracker.completeTask(task);
        // Unlike the other callbacks, this one rebuilds the ad from the package info store, using
        // the task id as a string key, instead of reading the ad cache. If parsing yields null,
        // nothing is reported.
        AdInfo payload= AdInfo.parse(PackageInfoStore.getInstance(context).getValue(String.valueOf(task.getId())));
        if (payload!=null ) {
            EventReporter.getInstance(context).reportDownloadSuccess(payload.adId, payload.packageName);
            if (payload.downloadTrackings!=null){
                String[] urls = payload.downloadTrackings.get("finish");
                if (urls!=null) {
                    for (String url : urls) {
                        EventReporter.getInstance(context).requestUrl(url, null);
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadWaiting(DownloadTask task) {
        Logger.e("onDownloadWaiting"+task.getAppName());
    }

    @Override
    public void onInstallSuccess(DownloadTask task) {
        Logger.e("onInstallSuccess"+task.getAppName());
        if (task!=null){
            // Deleting the record here ends the task's life in the download database, which began
            // in onDownloadStart.
            downloadTracker.deleteTask(task.getId());
        }
        AdInfo adInfo=AdDatabase.getInstance(context).getAd((int) task.getId());
        if (adInfo!=null) {
            EventReporter.getInstance(context).reportInstallSuccess(adInfo.adId, adInfo.packageName);
        }
    }

    @Override
    public void onProgressChange(DownloadTask task) {
        logger.b("onProgressChange : "+task.getDetails());
        // Each progress event rewrites the stored task, so its saved state follows the download.
        downloadTracker.updateTask(task);
    }

    @Override
    public void onUninstallSuccess(DownloadTask task) {
        Logger.e("onUninstallSuccess"+task.getAppName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        downloadTracker = new DownloadDatabase(context);
        // Download events reach this service only between this registration and its removal in
        // onDestroy, which uses the same manager instance.
        ApkDownloadManager.getInstance(context).addCallback(this);
        registerPackageReceiver();
    }

    @Override
    public void onDestroy() {
        logger.b("onDestroy");
        ApkDownloadManager.getInstance(context).removeCallback(this);
        // The receiver is null only if onCreate never registered it. Unregistering can still
        // throw, so the exception is printed and super.onDestroy still runs.
        if (downloadReceiver != null) {
            try {
                context.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onDestroy();
    }
}
