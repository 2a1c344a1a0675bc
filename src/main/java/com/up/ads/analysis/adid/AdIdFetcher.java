/*
 * Looks up the device's advertising ID, falling back to ANDROID_ID. A non-empty result is stored
 * under "key_gaid", and the result is handed to the analysis controller as the user ID. start runs
 * at most once until refresh clears the guard. The lookup runs on a new thread when called from
 * the main thread, and inline on any other thread.
 */
package com.up.ads.analysis.adid;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.up.ads.analysis.controller.AnalysisController;
import com.up.ads.analysis.sdk.api.SdkFlags;
import com.up.ads.analysis.storage.KeyValueStore;
import com.up.ads.analysis.util.Logger;

/**
 * 获取设备广告id（有 Google Play 服务时为 GAID，否则 ANDROID_ID），作为 userId
 */
public class AdIdFetcher {
    /**
     * Guard that makes repeated start calls do nothing; only refresh resets it.
     */
    private boolean started;

    public void refresh() {
        started = false;
        start();
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        Runnable fetch = new Runnable() {
            @Override
            public void run() {
                Context context = AnalysisController.getInstance().getContext();
                String id = fetchGaid(context);
                if (TextUtils.isEmpty(id)) {
                    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                if (!TextUtils.isEmpty(id)) {
                    KeyValueStore.putString("key_gaid", id);
                }
                if (SdkFlags.debugEnabled) {
                    Logger.log("AdIdFetcher id: " + id);
                }
                // Called even when both lookups came back empty, so the controller may receive
                // null or an empty ID.
                AnalysisController.getInstance().setUserId(id);
            }
        };
        // 控制器线程上直接获取（在事件轮询之前得到 userId）；主线程上不能取 GAID，另起线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(fetch, "alyadid").start();
        } else {
            fetch.run();
        }
    }

    /**
     * Reaches the advertising ID client by reflection, so no compile-time dependency is needed.
     * Any Throwable, including a missing class or a failed lookup, yields null and so triggers the
     * ANDROID_ID fallback.
     */
    private static String fetchGaid(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable t) {
            return null;
        }
    }
}
