/*
 * Event priority constants; only the high-priority value is defined here.
 */
package com.up.ads.analysis.event;

/**
 * 事件优先级：数值越大越先发送，越晚被清理
 */
public class ALYEventLevel {
    public static final int ALYEventLevel_High_Prority = 3;
}
