package com.up.ads.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.analysis.core.AnalyticsManager;
import com.up.ads.analysis.event.ALYEventLevel;
import com.up.ads.analysis.event.Event;
import com.up.ads.analysis.event.EventFactory;
import com.up.ads.analysis.util.AppInfo;
import com.up.ads.analysis.util.Logger;
import com.up.ads.analysis.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsApi {

    public static String resolveId(Context context) {
        String result = "";
        if (!KeyValueStore.isInitialized() && context != null) {
            KeyValueStore.init(context);
            result = AppInfo.getId();
        } else if (KeyValueStore.isInitialized()) {
            result = AppInfo.getId();
        }
        return result;
    }

    // Check-in event carrying the current timestamp
    public static void reportInitEvent() {
        String encoded = EventFactory.encode(System.currentTimeMillis() + "");
        Event event = EventFactory.create("_CI", 4, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
        AnalyticsManager.getInstance().executeDbCommand(event);
        AnalyticsManager.getInstance().updateCheckinTime();
    }

    public static void initialize(Context context, String appId, String appKey, boolean isTest) {
        AnalyticsManager.getInstance().initialize(context, appId, appKey, isTest, null);
    }

    public static void logEventWithInfo(String key) {
        if (AnalyticsManager.getInstance().shouldCheckIn()) {
            reportInitEvent();
        }
        if (AnalyticsManager.getInstance().isEventOpen(key)) {
            String encoded = EventFactory.encode("1");
            if (encoded != null) {
                Event event = EventFactory.create(key, 6, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
                event.extra = AppInfo.getExtra();
                AnalyticsManager.getInstance().executeDbCommand(event);
            }
        }
    }

    public static void logEvent(String key, String data) {
        if (AnalyticsManager.getInstance().shouldCheckIn()) {
            reportInitEvent();
        }
        if (AnalyticsManager.getInstance().isEventOpen(key)) {
            String encoded = "";
            if (!TextUtils.isEmpty(data)) {
                encoded = EventFactory.encode(data);
                if (TextUtils.isEmpty(encoded)) {
                    return;
                }
            }
            if (SdkFlags.debugEnabled) {
                Logger.log("logEvent key: " + key + ", value: " + data);
            }
            Event event = EventFactory.create(key, 4, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
            AnalyticsManager.getInstance().executeDbCommand(event);
        }
    }

    public static void logEventList(String key, List<Map<String, String>> data) {
        if (AnalyticsManager.getInstance().shouldCheckIn()) {
            reportInitEvent();
        }
        if (AnalyticsManager.getInstance().isEventOpen(key)) {
            String encoded = EventFactory.encodeList(data);
            if (data == null || !TextUtils.isEmpty(encoded)) {
                if (SdkFlags.debugEnabled) {
                    Logger.log("logEvent key: " + key + ", value: " + data);
                }
                Event event = EventFactory.create(key, 5, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
                AnalyticsManager.getInstance().executeDbCommand(event);
            }
        }
    }

    public static void logEventMap(String key, Map<String, String> data) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(data);
        logEventList(key, list);
    }

    public static void flush() {
        AnalyticsManager.getInstance().disableAccessPrivacyInfo();
    }

    public static void setUserId(String userID) {
        AnalyticsManager.getInstance().setCustomerId(userID);
    }

    public static String getSessionId() {
        return AnalyticsManager.getInstance().getCustomerId();
    }

    public static String getChannelId() {
        return AnalyticsManager.getInstance().getState().channelId;
    }

    public static String getAppId() {
        return AnalyticsManager.getInstance().getState().appId;
    }
}
