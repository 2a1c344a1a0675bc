/*
 * Eagerly created singleton that gathers ANDROID_ID and the device model when init runs. Until
 * then isInitialized is false and getInfo returns null.
 */
package com.up.ads.analysis.privacy.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * 收集隐私相关的设备信息，用户未禁止时随事件上报
 */
public class PrivacyInfoManager {
    private static final PrivacyInfoManager instance = new PrivacyInfoManager();

    private Map<String, String> info;

    public static PrivacyInfoManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return info != null;
    }

    public void init(Context context) {
        // The map is filled before it is assigned to info, so isInitialized never sees a
        // half-built map. Calling init again replaces the map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("model", Build.MODEL);
        info = map;
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public Map<String, String> getInfo() {
        return info;
    }
}
