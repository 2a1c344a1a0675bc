/*
 * Public-field holder for one cached video: ids, type, url, state, creation and expiry times,
 * size, dimensions and package name.
 */
package com.evtatro.android_independent_video_sdk.model;

public class VideoCacheModel {
    public String rid;
    public int type;
    public String url;
    public int state;
    public double creatTime;
    public double expireTime;
    public String sid;
    public double width;
    public double height;
    public double size;
    public double updateTime;
    public String packageName;
}
