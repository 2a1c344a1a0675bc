/*
 * Holds SDK-wide settings: the publish and user ids kept in PackageInfoStore, in-memory flags for
 * caching, autoplay, permission checks and exit confirmation, and the ConfigData fetched from the
 * server. The singleton is built on the application context and reads PUBLISH_ID from manifest
 * meta-data when created. loadConfig goes to the network through AdRequester until one load
 * succeeds; after that it answers from memory.
 */
package com.evtatro.android_independent_video_sdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evtatro.android_independent_video_sdk.model.ConfigData;
import com.evtatro.android_independent_video_sdk.data.request.AdRequester;
import com.evtatro.android_independent_video_sdk.data.request.LoadCallback;
import com.evtatro.android_independent_video_sdk.data.keys.PackageInfoStore;
import com.evtatro.android_independent_video_sdk.data.keys.StorageKeys;
import com.evtatro.android_independent_video_sdk.util.AdLogger;
import com.evtatro.android_independent_video_sdk.util.Logger;

public class ConfigManager {

    private static ConfigManager instance;

    private Context context;
    private ConfigData config;
    /**
     * These flags live only in this instance and start at these defaults in each new process.
     */
    private boolean cacheEnabled = true;
    private boolean autoPlayEnabled = true;
    private boolean permissionCheck = false;
    private boolean disableShowAlert = false;

    private AdRequester configLoader;

    /**
     * A missing or empty PUBLISH_ID leaves any stored value untouched; lookup exceptions are only
     * logged, so construction does not fail here.
     */
    public ConfigManager(Context context) {
        this.context = context;
        configLoader = new AdRequester();

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String publishId = info.metaData.getString("PUBLISH_ID");
                if (!TextUtils.isEmpty(publishId))
                    PackageInfoStore.getInstance(context).setValue(StorageKeys.PUBLISH_ID, publishId);
                else
                    AdLogger.log("publish_id is null");
            }
        } catch (Exception e) {
            AdLogger.log("Config:" + e.toString());
        }
    }

    /**
     * Synchronized, and it stores the application context, so the instance does not hold on to the
     * Activity it was first called with.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setPublisherId(String publishId) {
        PackageInfoStore.getInstance(context).setValue(StorageKeys.PUBLISH_ID, publishId);
    }

    /**
     * Refreshing the request params makes later ad requests carry the new id; this may create the
     * AdManager singleton if none exists yet.
     */
    public void setUserId(String userId) {
        PackageInfoStore.getInstance(context).setValue(StorageKeys.USER_ID, userId);
        AdManager.getInstance(context).getRequestParams().refreshParams();
    }

    public String getPublishId() {
        return PackageInfoStore.getInstance(context).getValue(StorageKeys.PUBLISH_ID);
    }

    public String getUserId() {
        String userId = PackageInfoStore.getInstance(context).getValue(StorageKeys.USER_ID);
        // Never returns null: a null or empty stored id becomes "".
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public ConfigData getConfig() {
        return config;
    }

    public interface ConfigListener {
        void onConfigLoaded(ConfigData config);

        void onConfigFailed(String message);
    }

    /**
     * Only a successful load is cached, so after a failure the next call retries. With a cached
     * config the callback runs synchronously inside this call. Calls made before the first
     * response arrives each send their own request.
     */
    public void loadConfig(final ConfigListener callback) {
        if (getConfig() != null) {
            Logger.e("@@@", "有config缓存");
            if (callback != null) callback.onConfigLoaded(getConfig());
        } else {
            requestConfig(callback);
        }
    }

    private void requestConfig(final ConfigListener callback) {
        configLoader.requestConfig(context, new LoadCallback<ConfigData>() {
            @Override
            public void onSuccess(ConfigData loaded) {
                // Stored before the callback runs, so code in onConfigLoaded that calls getConfig
                // sees the new value.
                config = loaded;
                if (callback != null) callback.onConfigLoaded(config);
            }

            @Override
            public void onFail(String message, int code) {
                if (callback != null) callback.onConfigFailed(message);
            }
        });
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }


    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    public boolean isPermissionCheck() {
        return permissionCheck;
    }

    public void setPermissionCheck(boolean permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    /**
     * Stored inverted: the default false means the confirmation is shown unless it is disabled
     * here.
     */
    public void setDisableShowAlert(boolean disableShowAlert) {
        this.disableShowAlert = disableShowAlert;
    }

    /**
     * 关闭广告时是否弹出确认框
     */
    public boolean isExitConfirmEnabled() {
        return !disableShowAlert;
    }
}
