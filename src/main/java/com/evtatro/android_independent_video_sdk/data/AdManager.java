/*
 * Gets a video ad ready to play. requestAd first makes sure configuration is loaded through
 * ConfigManager. It then either promotes an already downloaded pending video to current, or asks
 * VideoDataBase to fetch and download a new one. Each outcome is turned into an
 * IndependentVideoAvailableState value, or an error, sent through AdCallbackManager. The single
 * instance is also VideoDataBase's download listener, so download start, progress, end and error
 * events go out to registered AdStateListeners and are mirrored as state notifications.
 */
package com.evtatro.android_independent_video_sdk.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.model.ConfigData;
import com.evtatro.android_independent_video_sdk.data.request.AdRequester;
import com.evtatro.android_independent_video_sdk.data.request.ReportUrls;
import com.evtatro.android_independent_video_sdk.data.request.RequestParams;
import com.evtatro.android_independent_video_sdk.manager.AdCallbackManager;
import com.evtatro.android_independent_video_sdk.util.AdLogger;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdManager implements VideoDataBase.VideoDownloadListener {

    /**
     * Created lazily by getInstance; the context from the first call is kept, and later calls
     * ignore their argument.
     */
    private static AdManager instance;
    private Context context;
    private final VideoDataBase videoDataBase;
    private final RequestParams requestParams;

    /**
     * The VideoDataBase must exist before setListener, which registers this object to receive its
     * download events.
     */
    private AdManager(Context context) {
        this.context = context;
        configLoader = new AdRequester();
        videoDataBase = new VideoDataBase(context);
        videoDataBase.setListener(this);
        requestParams = new RequestParams(context);
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Current is either the pending video promoted in playCachedOrRequest or the ad VideoDataBase
     * set when a response arrived.
     */
    public AdInfo getCurrentVideo() {
        return videoDataBase.getCurrentVideo();
    }

    /**
     * With no pending video, the next requestAd skips the cache and always asks VideoDataBase for
     * a new ad.
     */
    public void resetVideo() {
        videoDataBase.setPendingVideo(null);
    }

    public interface AdStateListener {
        void onStart();

        void onProgress(float current, float total);

        void onError(String message);

        void onEnd();
    }

    /**
     * reason is passed unchanged down to VideoDataBase.requestVideo; if config fails, no ad
     * request is made and only the error is reported.
     */
    public void requestAd(final Activity activity, final int reason) {
        ConfigManager.getInstance(activity).loadConfig(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigLoaded(ConfigData config) {
                Logger.e("***", ",config初始化成功!，请求一个广告");
                AdLogger.log("config success，request an ad");
                playCachedOrRequest(activity, reason);
            }

            @Override
            public void onConfigFailed(String message) {
                AdLogger.log("config fail:" + message);
                Logger.e("***", "config初始化失败，原因：" + message);
                AdCallbackManager.getInstance().notifyError(message);
            }
        });

    }

    /**
     * The cache is used only if there is a pending video, its file exists on disk, its expire
     * (seconds) is not before now, and the final activity call returns true; expire 1000 at now
     * 1000 still counts as playable.
     */
    private void playCachedOrRequest(Activity activity, int reason) {
        Logger.e("requestAd;;;" + videoDataBase.getPendingVideo());
        if (videoDataBase.getPendingVideo() != null && new File(videoDataBase.getPendingVideo().filePath).exists() && videoDataBase.getPendingVideo().expire >= System.currentTimeMillis() / 1000 && cn.domob.android.b.d.r(activity)) {
            AdLogger.log("has cache to play");
            this.videoDataBase.setCurrentVideo(videoDataBase.getPendingVideo());
            Logger.e("requestAd调用检查接口了，有一个缓存可以直接使用，不再请求了");
            AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateFinishedCache);
        } else {
            AdLogger.log("has no cache to play");
            // Report URLs are set up from config only on the network path, before the ad request.
            ReportUrls.initFromConfig(activity);
            Logger.e("***", "请求广告，原因：" + reason);
            videoDataBase.requestVideo(activity, reason, new VideoDataBase.VideoCallback() {
                @Override
                public void onSuccess(AdInfo adInfo) {
                    AdLogger.log("ad requested has cached");
                    Logger.e("***", "视频已经存在本地");
                    Logger.e("success调用检查接口，结果返回有缓存");
                    // The ad is kept as pending, not current, because VideoDataBase already made
                    // it current when the response came in.
                    videoDataBase.setPendingVideo(adInfo);
                    AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateFinishedCache);
                }

                @Override
                public void onFail(String message, int code) {
                    AdLogger.log("ad request fail:" + code + ":" + message);
                    Logger.e("***", "请求视频失败：" + message + ":" + code);
                    // 7001 is what VideoDataBase returns while a download is under way, so it maps
                    // to the downloading state; codes such as -2 or 7011 fall through to
                    // notifyError.
                    if (code == 4000) {
                        AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateNoExist);
                    } else if (code == 7001) {
                        AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateDownloading);
                    } else {
                        Log.e("----->dvx_error ", "fail:" + message + ":" + code);
                        AdCallbackManager.getInstance().notifyError(message);
                    }
                }
            });
        }
    }

    /**
     * Runs the full requestAd path with reason 4, so a usable cache produces FinishedCache and no
     * network call.
     */
    public void checkCache(final Activity activity) {
        AdLogger.log("check cache");
        requestAd(activity, 4);
    }

    private AdRequester configLoader;

    public RequestParams getRequestParams() {
        return requestParams;
    }

    /**
     * Null until the first addListener, hence the null checks below; duplicates are allowed and
     * removeListener drops one occurrence.
     */
    private List<AdStateListener> listeners;

    public void addListener(AdStateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(AdStateListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Called from VideoDataBase.onStart when VideoDownloader begins fetching the file.
     */
    @Override
    public void onDownloadStart() {
        if (listeners != null)
            for (AdStateListener listener : listeners) {
                listener.onStart();
            }
        AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateDownloading);

    }

    @Override
    public void onProgress(float current, float total) {
        if (listeners != null)
            for (AdStateListener listener : listeners) {
                listener.onProgress(current, total);
            }
    }

    /**
     * VideoDataBase sets the finished video as pending before calling this, so FinishedCache is
     * accurate and the next requestAd can play it from cache.
     */
    @Override
    public void onDownloadEnd() {
        if (listeners != null)
            for (AdStateListener listener : listeners) {
                listener.onEnd();
            }
        AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateFinishedCache);
    }

    /**
     * A failed download is reported as the NoExist state, not through notifyError.
     */
    @Override
    public void onError(String message) {
        if (listeners != null)
            for (AdStateListener listener : listeners) {
                listener.onError(message);
            }
        AdCallbackManager.getInstance().notifyState(IndependentVideoAvailableState.VideoStateNoExist);
    }
}
