/*
 * Static entry points that turn app calls into encoded events and hand them to the shared
 * AnalysisController singleton. Each logging method first sends a check-in event when the
 * controller reports one is due. It then drops the event unless its key is open, encodes the
 * payload with EventFactory and inserts the result. getChannelId and getAppId read getState()
 * without the null check that flush makes.
 */
package com.up.ads.analysis.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.event.ALYEventLevel;
import com.up.ads.analysis.event.AnalysisEvent;
import com.up.ads.analysis.event.EventFactory;
import com.up.ads.analysis.util.AppInfo;
import com.up.ads.analysis.util.Logger;
import com.up.ads.analysis.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsApi {

    /**
     * Sets up KeyValueStore from the context when it is not ready yet; returns an empty string
     * when the store is not ready and the context is null.
     */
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
        // The payload is the current epoch-millisecond time as a decimal string, encoded.
        String encoded = EventFactory.encode(System.currentTimeMillis() + "");
        AnalysisEvent event = EventFactory.create("_CI", 4, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
        AnalysisController.getInstance().insertEvent(event);
        AnalysisController.getInstance().updateCheckinTime();
    }

    public static void initialize(Context context, String appId, String channel, boolean isTest) {
        AnalysisController.getInstance().initialize(context, appId, channel, isTest, null);
    }

    /**
     * The payload is always the encoded string "1", sent with type code 6 and the AppInfo extra
     * attached; if encoding returns null, nothing is recorded.
     */
    public static void logEventWithInfo(String key) {
        if (AnalysisController.getInstance().shouldCheckIn()) {
            reportInitEvent();
        }
        if (AnalysisController.getInstance().isEventOpen(key)) {
            String encoded = EventFactory.encode("1");
            if (encoded != null) {
                AnalysisEvent event = EventFactory.create(key, 6, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
                event.extra = AppInfo.getExtra();
                AnalysisController.getInstance().insertEvent(event);
            }
        }
    }

    /**
     * Null or empty data gives an empty payload; non-empty data whose encoding comes back empty
     * drops the event without logging it.
     */
    public static void logEvent(String key, String data) {
        if (AnalysisController.getInstance().shouldCheckIn()) {
            reportInitEvent();
        }
        if (AnalysisController.getInstance().isEventOpen(key)) {
            String encoded = "";
            if (!TextUtils.isEmpty(data)) {
                encoded = EventFactory.encode(data);
                if (TextUtils.isEmpty(encoded)) {
                    return;
                }
            }
            // The debug log prints the raw data, not the encoded form.
            if (SdkFlags.debugEnabled) {
                Logger.log("logEvent key: " + key + ", value: " + data);
            }
            AnalysisEvent event = EventFactory.create(key, 4, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
            AnalysisController.getInstance().insertEvent(event);
        }
    }

    /**
     * A null list still records an event with whatever encodeList returns; a non-null list whose
     * encoding is empty is dropped.
     */
    public static void logEventList(String key, List<Map<String, String>> data) {
        if (AnalysisController.getInstance().shouldCheckIn()) {
            reportInitEvent();
        }
        if (AnalysisController.getInstance().isEventOpen(key)) {
            String encoded = EventFactory.encodeList(data);
            if (data == null || !TextUtils.isEmpty(encoded)) {
                if (SdkFlags.debugEnabled) {
                    Logger.log("logEvent key: " + key + ", value: " + data);
                }
                AnalysisEvent event = EventFactory.create(key, 5, ALYEventLevel.ALYEventLevel_High_Prority, encoded);
                AnalysisController.getInstance().insertEvent(event);
            }
        }
    }

    /**
     * Wraps the map in a one-element list so it goes through the list path with type code 5; a
     * null map becomes a non-null list holding null.
     */
    public static void logEventMap(String key, Map<String, String> data) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(data);
        logEventList(key, list);
    }

    // Polls the event table now, as a new event would: stored events go out (nothing before initialize)
    public static void flush() {
        if (AnalysisController.getInstance().getState() != null) {
            AnalysisController.getInstance().onDatabaseInserted("EventTable2");
        }
    }

    /**
     * Stored as the customer id, which getSessionId returns.
     */
    public static void setUserId(String userID) {
        AnalysisController.getInstance().setCustomerId(userID);
    }

    public static String getSessionId() {
        return AnalysisController.getInstance().getCustomerId();
    }

    /**
     * Throws NullPointerException if called before initialize gives the controller a state.
     */
    public static String getChannelId() {
        return AnalysisController.getInstance().getState().channelId;
    }

    public static String getAppId() {
        return AnalysisController.getInstance().getState().appId;
    }
}
