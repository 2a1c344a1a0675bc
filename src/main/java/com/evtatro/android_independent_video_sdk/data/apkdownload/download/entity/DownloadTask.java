/*
 * Mutable record for one apk download: id, source URL, app and package names, bytes downloaded,
 * status code and start time, plus flag and retry count, which are only set and printed by
 * getDetails. DownloadDatabase saves and restores every field except flag and retryCount, and the
 * install broadcast receiver changes the status in place.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity;

/**
 * apk下载任务
 * 状态：0未下载 1等待 2下载中 3暂停 4下载完成 5已安装 6强制重新下载 8失败
 */
public class DownloadTask {
    private long id;
    private String downloadUrl;
    private String appName;
    private String packageName;
    /**
     * Integer code from the legend above; a new task starts at 0.
     */
    private int status;
    private long downloadedSize;
    private int flag;
    private int retryCount;
    private String startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * One-line dump of every field, flag and retryCount included, suited to logging.
     */
    public String getDetails() {
        return "id=" + id + " app=" + appName + " package=" + packageName + " status=" + status
                + " downloaded=" + downloadedSize + " flag=" + flag + " retry=" + retryCount + " url=" + downloadUrl;
    }
}
