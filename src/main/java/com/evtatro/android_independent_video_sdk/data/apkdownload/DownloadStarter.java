/*
 * Turns an ad's download request into an action that depends on the current state of its APK
 * download task. startDownload builds a DownloadTask from the AdInfo and replaces it with the
 * status-refreshed task from ApkDownloadManager. Depending on that status it shows a toast,
 * installs the APK, reports open events and opens the app, or hands off to handleDownloadRequest.
 * handleDownloadRequest either asks for confirmation through a network dialog or stores a record
 * for the ad before calling queueDownload, which starts a new download or restarts one based on
 * the status. One shared instance is kept, and every getInstance call replaces its activity.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.data.EventReporter;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.ApkDownloadManager;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.util.DownloadFileUtils;
import com.evtatro.android_independent_video_sdk.data.keys.PackageInfoStore;
import com.evtatro.android_independent_video_sdk.util.DialogUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class DownloadStarter {
    /**
     * Volatile so that, with the double-checked locking below, other threads see a fully
     * constructed instance.
     */
    private static volatile DownloadStarter instance;
    private Activity activity;

    private DownloadStarter(Activity activity) {
        this.activity = activity;
    }

    public static DownloadStarter getInstance(Activity activity) {
        if (instance == null) {
            synchronized (DownloadStarter.class) {
                if (instance == null) {
                    instance = new DownloadStarter(activity);
                }
            }
        }
        instance.activity = activity;// 用当前页面弹窗、安装，不留住已销毁的页面
        return instance;
    }

    /**
     * A null adInfo does nothing. The refreshed task returned by the manager replaces the local
     * one, so every branch acts on the manager's status rather than on the fresh object's
     * defaults.
     */
    public void startDownload(AdInfo adInfo) {
        if (adInfo != null) {
            // 组装当前任务
            DownloadTask task = new DownloadTask();
            task.setId(adInfo.cid);
            task.setDownloadUrl(adInfo.downloadUrl);
            task.setAppName(adInfo.appName);
            task.setPackageName(adInfo.packageName);
            // 查询任务当前状态
            task = ApkDownloadManager.getInstance(activity).refreshTaskStatus(task);
            // 根据状态判定操作
            switch (task.getStatus()) {
                // Statuses 0, 3 and 8 all go through handleDownloadRequest, and queueDownload
                // later tells them apart. Values not listed reach default and do nothing.
                case 0:
                    handleDownloadRequest(task, adInfo);// 加入下载管理中
                    break;
                case 1:
                    Toast.makeText(activity, "已加入下载队列，请稍后", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, "应用正在下载中…", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                case 8:
                    handleDownloadRequest(task, adInfo);// 直接重新加入下载管理中
                    break;
                case 4:
                    ApkDownloadManager.getInstance(activity).installApk(activity, task);
                    break;

                // Reports the open event and each URL under the "open" tracking key before the app
                // is launched. If the map or that key is missing, only the tracking requests are
                // skipped.
                case 5:
                    // 触发打开事件
                    EventReporter.getInstance(activity).reportOpen(adInfo.adId, adInfo.tr);
                    // 上报打开的追踪地址
                    if (adInfo.downloadTrackings != null) {
                        String[] urls = adInfo.downloadTrackings.get("open");
                        if (urls != null) {
                            for (String url : urls) {
                                EventReporter.getInstance(activity).requestUrl(url, null);
                            }
                        }
                    }

                    ApkDownloadManager.getInstance(activity).openApp(activity, task);
                    break;

                default:
                    break;
           }
        }
    }

    private void handleDownloadRequest(final DownloadTask task, final AdInfo adInfo) {
        // Any network type string other than exactly "wifi" shows the dialog. Confirming queues
        // the task and cancelling reports a download cancel. This branch writes nothing to
        // PackageInfoStore.
        if (!"wifi".equals(DownloadFileUtils.getNetworkType(activity))) {
            DialogUtils.showNetworkDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueDownload(task);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventReporter.getInstance(activity).reportDownloadCancel(adInfo.adId, adInfo.tr);
                }
            });
        } else {
            // Gives the JSON built below a map to wrap, so download_trackings is written as an
            // empty object {} when the ad has none.
            if (adInfo.downloadTrackings == null) {
                adInfo.downloadTrackings = new HashMap<>();
            }
            // 当wifi存在时按cid保存下载信息
            PackageInfoStore
                    .getInstance(activity)
                    .setValue(
                            String.valueOf(adInfo.cid),
                            "{\n" +
                                    "    \"id\": " + JSONObject.quote(adInfo.adId) + ",\n" +
                                    "    \"sid\":" + Long.parseLong(adInfo.sid) + ",\n" +
                                    "    \"tr\": " + JSONObject.quote(adInfo.tr) + ",\n" +
                                    "    \"cid\":" + adInfo.cid + ",\n" +
                                    "    \"download_trackings\": " + new JSONObject(adInfo.downloadTrackings) + ",\n" +
                                    "    \"package\": " + JSONObject.quote(adInfo.packageName) + "\n" +
                                    "}");
            // Runs after the record is saved under String.valueOf(cid), so cid 42 becomes key
            // "42". adId, tr and packageName are quoted with JSONObject.quote. sid goes through
            // Long.parseLong, so a non-numeric sid throws NumberFormatException before anything is
            // saved or queued.
            queueDownload(task);
        }
    }

    /**
     * Status 0 starts a new download, and status 3 or 8 restarts one. Any other status starts
     * nothing but still shows the toast with the app name.
     */
    private void queueDownload(DownloadTask task) {
        // 放入队列
        if (task.getStatus() == 0) {
            ApkDownloadManager.getInstance(activity).download(task);
        }

        // 直接启动下载
        if (task.getStatus() == 8 || task.getStatus() == 3) {
            ApkDownloadManager.getInstance(activity).restartDownload(task);
        }

        Toast.makeText(activity, task.getAppName() + " 已加入下载队列，请稍后", Toast.LENGTH_SHORT).show();
    }
}
