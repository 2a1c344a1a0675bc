/*
 * Frequency-cap record for one frequencyId. It holds impression and click counts next to their
 * maximums, plus expiry and update times. The static parse method builds it from a JSON string.
 */
package com.evtatro.android_independent_video_sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频次控制
 */
public class FrequencyModel {
    public String frequencyId;
    public int impNumber;
    public int impMaxNumber;
    public int clickNumber;
    public int clickMaxNumber;
    public double expireTime;
    public double updateTime;

    /**
     * Missing keys fall back to 0 or an empty string through the opt getters. Only JSON that
     * JSONObject cannot parse yields null, so callers must null-check the result.
     */
    public static FrequencyModel parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            FrequencyModel model = new FrequencyModel();
            model.frequencyId = o.optString("frequencyId");
            model.impNumber = o.optInt("impNumber");
            model.impMaxNumber = o.optInt("impMaxNumber");
            model.clickNumber = o.optInt("clickNumber");
            model.clickMaxNumber = o.optInt("clickMaxNumber");
            model.expireTime = o.optDouble("expireTime", 0);
            return model;
        } catch (JSONException e) {
            return null;
        }
    }
}
