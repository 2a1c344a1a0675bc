/*
 * Static accessors for app identity values kept elsewhere: a file suffix from SdkUtils, the stored
 * userId and the analysis controller's extra parameters.
 */
package com.up.ads.analysis.util;

import android.content.Context;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.controller.ControllerState;
import com.up.ads.analysis.storage.KeyValueStore;

import java.util.Map;

public class AppInfo {

    public static String getKeySuffix(Context context) {
        return SdkUtils.getFileSuffix(context);
    }

    /** AdIdFetcher 取得的 userId（GAID 或 ANDROID_ID）**/
    public static String getId() {
        return KeyValueStore.getString("userId");
    }

    public static Map<String, String> getExtra() {
        ControllerState state = AnalysisController.getInstance().getState();
        // Gives null while the controller has no state.
        return state == null ? null : state.extraParams;
    }
}
