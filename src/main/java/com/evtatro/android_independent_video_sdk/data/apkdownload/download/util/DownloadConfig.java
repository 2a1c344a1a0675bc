/*
 * Global mutable download settings; downloadDir is read by DownloadFileUtils.getSavePath when
 * choosing where apks are saved.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.util;

public class DownloadConfig {
    public static int maxRunningTasks = 3;//同时下载的最大任务数
    public static String tempSuffix = ".tmp";//未完成文件后缀
    public static String downloadDir;//下载目录，为空时使用应用外部存储的apk目录
}
