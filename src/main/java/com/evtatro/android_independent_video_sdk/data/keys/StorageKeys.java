/*
 * Groups four string key constants, each spelled as its lowercase constant name.
 */
package com.evtatro.android_independent_video_sdk.data.keys;

public interface StorageKeys {
    String PUBLISH_ID = "publish_id";
    String USER_ID = "user_id";
    String CONFIG_JSON = "config_json";
    String DOWNLOAD_CACHE = "download_cache";
}
