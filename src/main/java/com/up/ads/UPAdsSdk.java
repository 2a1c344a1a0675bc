/*
 * Static entry point for the SDK. init stores the Activity as the shared context, records the init
 * time, and starts online config and analytics. Other classes read the context back through
 * getContext, so init must run first; until then getContext returns null.
 */
package com.up.ads;

import android.app.Activity;
import android.content.Context;

import com.up.ads.analysis.sdk.api.AnalyticsApi;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.SpHelper;

public class UPAdsSdk {
    private static Context sContext;
    private static long sInitTimestamp;

    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    /**
     * SDK入口：保存Activity（部分联盟需要Activity），加载在线配置，启动统计。
     */
    public static void init(Activity activity) {
        sContext = activity;
        sInitTimestamp = System.currentTimeMillis();
        AdLogger.info("UPAdsSdk init: " + activity.getPackageName());
        OnlineConfig.getInstance().init(activity);
        AnalyticsApi.initialize(activity, activity.getPackageName(), "", false);
    }

    public static Context getContext() {
        return sContext;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static void updateAccessPrivacyInfoStatus(Context context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status) {
        // Persists the status as the enum ordinal, so reordering the enum's constants would change
        // what stored values mean.
        SpHelper.putInt(context, AccessPrivacyInfoManager.KEY_STATUS, status.ordinal());
    }
}
