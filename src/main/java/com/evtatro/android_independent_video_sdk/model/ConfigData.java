/*
 * Plain holder for the ad and event-report paths from config.
 */
package com.evtatro.android_independent_video_sdk.model;

/**
 * 配置接口返回：广告接口和事件上报接口的路径
 */
public class ConfigData {
    public String adPath;
    public String reportPath;
}
