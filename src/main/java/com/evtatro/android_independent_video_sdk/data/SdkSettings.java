package com.evtatro.android_independent_video_sdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evtatro.android_independent_video_sdk.model.ConfigData;
import com.evtatro.android_independent_video_sdk.data.request.AdRequester;
import com.evtatro.android_independent_video_sdk.data.request.LoadCallback2;
import com.evtatro.android_independent_video_sdk.data.keys.PackageInfoStore;
import com.evtatro.android_independent_video_sdk.log.AdLogger;
import com.evtatro.android_independent_video_sdk.log.Logger;

public class SdkSettings {

    private Context context;
    private ConfigData config;
    private boolean cacheEnabled = true;
    private boolean autoPlayEnabled = true;

    private AdRequester configLoader;

    public SdkSettings(Context context) {
        this.context = context;
        configLoader = new AdRequester();

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String publishId = info.metaData.getString("PUBLISH_ID");
                if (!TextUtils.isEmpty(publishId))
                    PackageInfoStore.getInstance(context).setValue("publish_id", publishId);
                else
                    AdLogger.log("publish_id is null");
            }
        } catch (Exception e) {
            AdLogger.log("Config:" + e.toString());
        }
    }

    public void setPublishId(String publishId) {
        PackageInfoStore.getInstance(context).setValue("publish_id", publishId);
    }

    public void setUserId(String userId) {
        PackageInfoStore.getInstance(context).setValue("user_id", userId);
        AdManager2.getInstance(context).getCacheStore().refreshParams();
    }

    public String getPublishId() {
        return PackageInfoStore.getInstance(context).getValue("publish_id");
    }

    public String getUserId() {
        String userId = PackageInfoStore.getInstance(context).getValue("user_id");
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

    public interface ConfigCallback {
        void onConfigLoaded(ConfigData config);

        void onConfigFailed(String message);
    }

    public void loadConfig(final ConfigCallback callback) {
        if (getConfig() != null) {
            Logger.log("@@@", "有config缓存");
            if (callback != null) callback.onConfigLoaded(getConfig());
        } else {
            requestConfig(callback);
        }
    }

    private void requestConfig(final ConfigCallback callback) {
        configLoader.requestConfig(context, new LoadCallback2<ConfigData>() {
            @Override
            public void onSuccess(ConfigData config2) {
                config = config2;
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
}
