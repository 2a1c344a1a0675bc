/*
 * Public-field holder for a package name, an int state and several double time values, with no
 * behavior.
 */
package com.evtatro.android_independent_video_sdk.model;

public class DownloadRecord {
    public String packageName;
    public int state;
    public double timeDownload;
    public double timeAdded;
    public double timeRemoved;
    public double timeUpdate;
    public double updateTime;
}
