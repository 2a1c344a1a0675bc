/*
 * Mutable state shared through the controller: app and channel ids, user and customer ids, network
 * type, check-in time, parsed config and privacy flag.
 */
package com.up.ads.analysis.controller;

import java.util.Map;

/**
 * 代码控制器参数模型
 */

public class ControllerState {

    //app的appId
    public String appId;

    //channelId
    public String channelId;

    //网络类型
    public int networkType;

    //UserId
    public String userId;

    public long lastCheckinTime;
    public String customerId;

    public Map<String, Object> configMap;
    public Map<String, String> extraParams;
    public boolean disableAccessPrivacyInfo;
}
