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
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.DownloadController;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.error.DownloadError;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadCallback;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadDispatcher;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.task.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.manager.DownloadManager;
import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.data.keys.PackageInfoStore;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.model.AdPayload;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.util.Map;

public class IndependentService extends Service implements DownloadCallback {

    private Context context;
    private DownloadManager downloadTracker;//广告Apk下载的本地管理
    private DownloadBroadcastReceiver downloadReceiver;//apk安装广播
    private h logger=new h(IndependentService.class.getName());
    private DownloadDispatcher downloadListener;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }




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
        Logger.e("onDownloadCancel"+task.getName());
    }

    @Override
    public void onDownloadFailed(DownloadTask task, DownloadError err) {
        Log.e("----->Ins","dappFailed:"+err.toString());
        Logger.e("onDownloadFailed"+task.getName());
        logger.b("onDownloadFailed:"+task.getDetails());
        AdInfo adInfo= AdDatabase.getInstance(context).getAd((int) task.getId());
        if(adInfo!=null) {
            EventReporter.getInstance(context).reportDownloadFailed(adInfo.adId, adInfo.packageName);
        }

    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        Logger.e("onDownloadPause"+task.getName());
    }

    @Override
    public void onDownloadResume(DownloadTask task) {
        Logger.e("onDownloadResume"+task.getName());
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        Logger.e("onDownloadStart"+task.getName());
        AdInfo info = AdDatabase.getInstance(context).getAd((int) task.getId());
        if (info!=null){
            if (info.trackUrls!=null) {
                String[] urls = info.trackUrls.get("start");
                if (urls!=null) {
                    for (String url : urls) {
                        EventReporter.getInstance(context).sendTrackingRequest(url, (Map) null);
                    }
                }
            }
        }


        downloadTracker.addTask(task);
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        Logger.e("onDownloadSuccess"+task.getName());
        logger.b("onDownloadSuccess : "+task.getDetails());
        downloadTracker.completeTask(task);
        String packageName = PackageInfoStore.getInstance(context).getValue(String.valueOf(task.getId()));
        AdPayload payload= AdPayload.parse(packageName);
        if (payload!=null ) {
            EventReporter.getInstance(context).reportDownloadSuccess(payload.adId, payload.packageName);
            if (payload.trackUrls!=null){
                String[] urls = payload.trackUrls.get("finish");
                if (urls!=null) {
                    for (String url : urls) {
                        EventReporter.getInstance(context).sendTrackingRequest(url, (Map) null);
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadWaiting(DownloadTask task) {
        Logger.e("onDownloadWaiting"+task.getName());
    }

    @Override
    public void onInstallSuccess(DownloadTask task) {
        Logger.e("onInstallSuccess"+task.getName());
        if (task!=null){
            downloadTracker.removeTask(task.getId());
        }
        AdInfo adInfo=AdDatabase.getInstance(context).getAd((int) task.getId());
        if (adInfo!=null) {
            EventReporter.getInstance(context).reportInstallSuccess(adInfo.adId, adInfo.packageName);
        }
    }

    @Override
    public void onProgressChange(DownloadTask task) {
        logger.b("onProgressChange : "+task.getDetails());
        downloadTracker.updateTask(task);
    }

    @Override
    public void onUninstallSuccess(DownloadTask task) {
        Logger.e("onUninstallSuccess"+task.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        downloadTracker = new DownloadManager(context);
        DownloadController.getInstance(context).addCallback(this);
        registerPackageReceiver();
    }

    @Override
    public void onDestroy() {
        logger.b("onDestroy");
        DownloadController.getInstance(context).removeCallback(this);
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onDestroy();
    }
}
