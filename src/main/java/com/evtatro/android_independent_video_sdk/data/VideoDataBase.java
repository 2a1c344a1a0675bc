/*
 * Requests one video ad at a time and tracks its download. requestVideo asks AdRequester for an ad
 * and persists the ad, a video-cache record and its frequency rules through AdDatabase. It then
 * asks VideoDownloader whether the file is already complete, still downloading, or must be
 * downloaded. The downloading flag turns away overlapping requests. As a DownloadObserver
 * registered with VideoDownloader, it reports download events, records the video state in
 * AdDatabase (1 started, 2 finished, 3 failed) and, on completion, makes the current ad the
 * pending one before telling its single listener.
 */
package com.evtatro.android_independent_video_sdk.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.model.FrequencyModel;
import com.evtatro.android_independent_video_sdk.model.VideoCacheModel;
import com.evtatro.android_independent_video_sdk.data.download.DownloadObserver;
import com.evtatro.android_independent_video_sdk.data.download.DownloadProgressListener;
import com.evtatro.android_independent_video_sdk.data.download.DownloadState;
import com.evtatro.android_independent_video_sdk.data.download.VideoDownloader;
import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.data.request.AdRequester;
import com.evtatro.android_independent_video_sdk.data.request.LoadCallback;
import com.evtatro.android_independent_video_sdk.util.AdLogger;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.net.URLDecoder;

public class VideoDataBase implements DownloadObserver {

    private Context context;
    /**
     * Set to the latest ad response; download events report against its adId.
     */
    private AdInfo currentVideo;//当前广告
    /**
     * Only filled when a download has finished, either by onEnd here or by AdManager after a
     * Completed state.
     */
    private AdInfo pendingVideo;//可用的下一个广告
    /**
     * True from the start of a request until it gets an answer or a download outcome; while true,
     * new requests fail at once with 7001.
     */
    private boolean downloading;
    private VideoDownloadListener listener;

    /**
     * Each instance adds itself as an observer of the shared VideoDownloader.
     */
    public VideoDataBase(Context context) {
        this.downloading = false;
        this.context = context;
        loader = new AdRequester();
        VideoDownloader.getInstance().addObserver(this);
    }

    private AdRequester loader;

    /**
     * The flow is: request the ad, check expiry, parse the video url and rid, persist, then query
     * the download state. Each step that stops early clears downloading and reports through
     * callback.
     */
    public void requestVideo(final Activity activity, int requestReason, final VideoCallback callback) {
        if (downloading) {
            AdLogger.log("a ad is downlaoding");
            callback.onFail("正在下载中2", 7001);
        } else {
            downloading = true;
            AdLogger.log("will to request ad");
            if (loader == null) {
                loader = new AdRequester();
            }
            loader.requestAds(activity, requestReason, new LoadCallback<AdInfo>() {
                @Override
                public void onSuccess(final AdInfo adInfo) {

                    // expire and now are both seconds since the epoch; expire 1000 at now 1000
                    // counts as expired and yields 7011.
                    if (adInfo.expire <= System.currentTimeMillis() / 1000) {
                        downloading = false;
                        AdLogger.log("ad is out of time : maybe your device time is not exactly");
                        if (callback != null)
                            callback.onFail("无可播视频", 7011);
                        return;
                    }
                    Logger.e("@@@---VideoDataBase", "onSuccess : " + adInfo.expire);

                    // The ad becomes current before its url is parsed, so a malformed ad still
                    // replaces the previous current ad.
                    currentVideo = adInfo;
                    String videoUrl = "";
                    String itemId = "";
                    final int id;
                    try {
                        videoUrl = URLDecoder.decode(Uri.parse(adInfo.url).getQueryParameter("url"), "utf-8");
                        itemId = URLDecoder.decode(Uri.parse(adInfo.url).getQueryParameter("rid"), "utf-8");
                        id = Integer.parseInt(itemId);
                    } catch (Exception e) {
                        // url缺少视频地址或rid
                        downloading = false;
                        callback.onFail("广告数据错误", -2);
                        return;
                    }

                    // Nothing is persisted for an ad whose url failed to parse.
                    AdDatabase.getInstance(activity).saveAd(adInfo);

                    VideoCacheModel model = new VideoCacheModel();
                    model.rid = itemId;
                    model.expireTime = adInfo.expire;
                    model.url = videoUrl;
                    model.packageName = adInfo.packageName;
                    model.creatTime = System.currentTimeMillis() / 1000;
                    AdDatabase.getInstance(activity).saveVideoCache(model);

                    // Each frequency entry is parsed and saved as its own record.
                    if (adInfo.freq != null && adInfo.freq.length > 0) {
                        for (int i = 0; i < adInfo.freq.length; i++) {
                            AdDatabase.getInstance(activity).saveFrequency(FrequencyModel.parse(adInfo.freq[i]));

                        }
                    }
                    // An effectively final copy so the anonymous listener can pass the address to
                    // download.
                    final String downloadUrl=videoUrl;
                    // The rid serves as the download id, which is the id later passed to onStart,
                    // onProgress, onEnd and onError.
                    VideoDownloader.getInstance().queryState(activity, id, videoUrl, new DownloadProgressListener() {
                        @Override
                        public void onStateChanged(DownloadState downloadState, String path) {
                            switch (downloadState) {
                                // Reported as failure 7001, which AdManager turns into the
                                // downloading state.
                                case Progressing:
                                    downloading = true;
                                    if (callback != null) {
                                        callback.onFail("正在下载中1", 7001);
                                    }
                                    break;
                                // The file is already on disk; its path goes on the ad, and
                                // AdManager then stores the ad as pending.
                                case Completed:
                                    Logger.e("Completed:filePath:" + path);
                                    downloading = false;
                                    adInfo.filePath = path;
                                    if (callback != null) {
                                        callback.onSuccess(adInfo);
                                    }
                                    break;
                                // No callback is made here, and downloading stays true; the result
                                // arrives later through the observer methods below.
                                case Fail:
                                    Logger.e("video not exist,to download it");
                                    VideoDownloader.getInstance().download(activity, id, downloadUrl);
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onFail(String msg, int code) {
                    // Clearing the flag lets a later request go ahead after a failed ad request.
                    downloading = false;
                    callback.onFail(msg, code);
                }
            });
        }
    }

    public AdInfo getCurrentVideo() {
        return currentVideo;
    }

    public AdInfo getPendingVideo() {
        return pendingVideo;
    }

    public void setCurrentVideo(AdInfo adInfo) {
        this.currentVideo = adInfo;
    }

    public void setPendingVideo(AdInfo adInfo) {
        this.pendingVideo = adInfo;
    }

    public interface VideoCallback {
        void onFail(String msg, int code);

        void onSuccess(AdInfo adInfo);
    }

    public void setListener(VideoDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the video's stored state as 1; it reports against currentVideo, so it relies on
     * current being the ad being downloaded.
     */
    @Override
    public void onStart(int id) {
        EventReporter.getInstance(context).reportStart(String.valueOf(id),currentVideo.adId);
        downloading = true;
        AdDatabase.getInstance(context).updateVideoState(String.valueOf(id), 1);
        if (listener != null) {
            listener.onDownloadStart();
        }
    }

    @Override
    public void onProgress(int id, float progress, float total) {
        downloading = true;
        if (listener != null) {
            listener.onProgress(progress, total);
        }
    }

    /**
     * Sets state 2 and makes the current ad pending before notifying the listener, so AdManager's
     * next request finds it playable.
     */
    @Override
    public void onEnd(int id, String filePath) {
        EventReporter.getInstance(context).reportEnd(String.valueOf(id),currentVideo.adId);
        downloading = false;
        currentVideo.filePath = filePath;
        AdDatabase.getInstance(context).updateVideoState(String.valueOf(id), 2);
        pendingVideo = currentVideo;
        if (listener != null) {
            listener.onDownloadEnd();
        }
    }

    /**
     * Sets state 3 and clears downloading; pendingVideo is left unchanged.
     */
    @Override
    public void onError(int id, String message) {
        Log.e("----->VideoDataBase", "onError:" + id + ":" + message);
        EventReporter.getInstance(context).reportError(String.valueOf(id),currentVideo.adId);
        downloading = false;
        AdDatabase.getInstance(context).updateVideoState(String.valueOf(id), 3);
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Implemented by AdManager, which passes these events on to its own listeners and to
     * AdCallbackManager.
     */
    public interface VideoDownloadListener {

        void onError(String message);

        void onProgress(float progress, float total);

        void onDownloadStart();

        void onDownloadEnd();
    }
}
