/*
 * Plain data object for one analysis event, matching the event table's key, value, msgKey,
 * sendState, level and date columns.
 */
package com.up.ads.analysis.event;

import java.util.Map;

/**
 * 统计事件
 */
public class AnalysisEvent {
    public String key;
    public String value;
    public String msgKey;
    public int sendState;
    public int level;
    public long date;
    public Map<String, String> extra;
}
