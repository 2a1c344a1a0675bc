/*
 * One batch of events to upload. The constructor gives it a process-wide increasing id and records
 * the batch's event IDs. getBody builds the JSON body from the controller's current state plus the
 * events.
 */
package com.up.ads.analysis.session.worker.http;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.controller.ControllerState;
import com.up.ads.analysis.privacy.manager.PrivacyInfoManager;
import com.up.ads.analysis.util.SdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 一批事件的上报请求
 */
public class HttpRequest {
    /**
     * Shared counter behind id. It is incremented under the class lock, so concurrent constructors
     * get distinct values starting at 1.
     */
    private static int nextId;

    public int id;
    private List<HashMap<String, Object>> events;
    private String ids;

    public HttpRequest(List<HashMap<String, Object>> events) {
        synchronized (HttpRequest.class) {
            id = ++nextId;
        }
        this.events = events;
        // Joins each event's "ID" value with a trailing comma. For example, IDs 5 and 7 give
        // "5,7,".
        StringBuilder builder = new StringBuilder();
        for (HashMap<String, Object> event : events) {
            builder.append(event.get("ID")).append(",");
        }
        ids = builder.toString();
    }

    /** 事件没有分级上报，所有请求同一优先级 **/
    public int getPriority() {
        return 0;
    }

    public String getIds() {
        return ids;
    }

    public String getRetryIds() {
        return ids;
    }

    /**
     * Reads controller state when called, not when the request was built.
     */
    public String getBody() throws JSONException {
        AnalysisController controller = AnalysisController.getInstance();
        ControllerState state = controller.getState();
        JSONObject body = new JSONObject();
        body.put("appid", state.appId);
        body.put("channel", state.channelId);
        body.put("userid", state.userId);
        body.put("customerid", state.customerId);
        body.put("gaid", SdkUtils.getGaid(controller.getContext()));
        body.put("network", state.networkType);
        // Privacy info is added only when access is not disabled and the manager has been
        // initialised.
        if (!state.disableAccessPrivacyInfo && PrivacyInfoManager.getInstance().isInitialized()) {
            body.put("privacy", new JSONObject(PrivacyInfoManager.getInstance().getInfo()));
        }
        JSONArray array = new JSONArray();
        for (HashMap<String, Object> event : events) {
            // Each event map becomes one JSON object in the "events" array.
            array.put(new JSONObject(event));
        }
        body.put("events", array);
        return body.toString();
    }
}
