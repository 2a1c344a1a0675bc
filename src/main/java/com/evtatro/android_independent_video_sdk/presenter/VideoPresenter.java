/*
 * Drives one video ad playback screen, listening both through AdCallbackManager and as an
 * AdManager state listener. init asks AdManager for an ad if none is held. When the cache-finished
 * state or the download end callback sets cacheReady, playVideo takes the current video from
 * AdManager and either hands its file to the view or, if it has expired, requests a new one.
 * Playback methods flip the paused and hasPlayed flags that canPlay checks, and send the matching
 * events through EventReporter. buildTimedActions turns impMin and impProgress into pending
 * tracking actions, which fireTimedActions fires and removes as playback time advances.
 */
package com.evtatro.android_independent_video_sdk.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.data.EventReporter;
import com.evtatro.android_independent_video_sdk.data.cache.AdDatabase;
import com.evtatro.android_independent_video_sdk.manager.AdCallbackManager;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.presenter.view.VideoViewCallback;
import com.evtatro.android_independent_video_sdk.util.AdLogger;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPresenter implements IndependentVideoListener, AdManager.AdStateListener {

    private VideoViewCallback view;

    /**
     * Ad being shown. It is null until playVideo takes it from AdManager, and playVideo sets it
     * back to null when the ad has expired.
     */
    private AdInfo adData = null;

    private Activity activity;

    /**
     * Pending tracking actions, keyed by String.valueOf of each action's double time, so a time of
     * 15 is stored under "15.0".
     */
    private Map<String, TimedAction> timedActions;


    /**
     * Read by canPlay. startPlay, pausePlay and endPlay set it; resumePlay, stopPlay and the
     * background and foreground callbacks clear it.
     */
    private boolean paused = false;
    /**
     * Set by startPlay and never cleared in this class, so canPlay and tryPlay refuse any later
     * play.
     */
    private boolean hasPlayed = false;
    /**
     * Set by the cache-finished state and by onEnd. tryPlay plays only after this is true.
     */
    private boolean cacheReady = false;

    public VideoPresenter(Activity activity, VideoViewCallback view) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Registration with both managers comes before the request, so callbacks for that request can
     * reach this presenter. 0 is one of the request codes (0, 1, 3, 4) this class passes to
     * requestAd.
     */
    public void init() {
        AdCallbackManager.getInstance().register(this);
        AdManager.getInstance(this.activity).addListener(this);

        if (adData == null) {
            Logger.e("***", "实例化presenter，请求一个广告");
            AdManager.getInstance(this.activity).requestAd(activity, 0);
        } else {
            Logger.e("init不用再请求了");
        }
    }

    /**
     * Only asks AdManager to check its cache for the activity; nothing is cancelled here.
     */
    public void cancelRequest() {
        AdManager.getInstance(this.activity).checkCache(activity);
    }

    /**
     * True only when not paused, the view reports itself playable, and nothing has played yet.
     */
    public boolean canPlay() {
        return !paused && view.isPlayable() && !hasPlayed;
    }

    /**
     * Marks playback as begun, reports the start event, then requests every URL under the "start"
     * key of videoTrackings. adData must already be set, because reportStart reads its fields
     * before the null check.
     */
    public void startPlay() {
        paused = true;
        hasPlayed = true;
        Logger.e("playingaa");
        EventReporter.getInstance(activity).reportStart(adData.adId, adData.tr);
        if (adData != null && adData.videoTrackings != null) {

            String[] trackUrls = adData.videoTrackings.get("start");
            if (trackUrls != null) {
                for (String url : trackUrls) {
                    Logger.e("@@@---汇报视频打开start，url=", url);
                    EventReporter.getInstance(activity).requestUrl(url, null);
                }
            }
        }
    }

    public void resumePlay() {
        paused = false;
        if (adData != null) {
            EventReporter.getInstance(activity).reportResume(adData.adId, adData.tr);
        }
    }

    /**
     * Like pausePlay, endPlay, reportProgress and isTimeReached, this reads adData without a null
     * check, so it needs playVideo to have taken an ad first.
     */
    public void stopPlay() {
        paused = false;
        EventReporter.getInstance(activity).reportStop(adData.adId, adData.tr);
    }

    public void onBackground() {
        paused = false;

    }

    public void onForeground() {
        paused = false;
    }

    public void pausePlay() {
        paused = true;
        EventReporter.getInstance(activity).reportPause(adData.adId, adData.tr);
    }

    public void endPlay() {
        paused = true;
        EventReporter.getInstance(activity).reportEnd(adData.adId, adData.tr);
    }

    public void reportProgress(String progress, double time) {
        EventReporter.getInstance(activity).reportProgress(adData.adId, adData.tr, progress, time);
    }

    /**
     * For example, with impMin 5 this returns false at 4 and true at 5.
     */
    public boolean isTimeReached(long duration) {
        return duration >= adData.impMin;
    }

    /**
     * After time passes impMin, this shows the close button on every call and removes the min
     * entry. It sends the "min" progress report only while that entry is still present. Next,
     * every remaining entry whose key parses to at most time requests its URLs. Keys are collected
     * first and removed after the loop, because removing during the keySet iteration would throw
     * ConcurrentModificationException. For example, with entries "10.0" and "20.0", time 12 fires
     * and removes only "10.0".
     */
    public void fireTimedActions(long time) {
        if (timedActions != null) {
            if (time > adData.impMin) {
                TimedAction action = timedActions.get(String.valueOf(adData.impMin));
                if (action != null) {
                    reportProgress("min", time);
                }
                view.showCloseButton();
                timedActions.remove(String.valueOf(adData.impMin));
            }
            //调用>=
            List<String> firedTimes = new ArrayList<>();
            for (String timeStr : timedActions.keySet()) {

                if (time >= Double.parseDouble(timeStr)) {
                    TimedAction action = timedActions.get(timeStr);
                    if (action != null) {
                        firedTimes.add(timeStr);
                        Logger.e("@@@-----", "" + action.time);
                        if (action.urls != null && action.urls.size() > 0) {
                            for (int i = 0; i < action.urls.size(); i++) {
                                EventReporter.getInstance(activity).requestUrl(action.urls.get(i), null);
                                Logger.e("@@@-----", "" + i + action.urls.get(i));
                            }
                        }
                    }
                }
            }
            for (String timeStr : firedTimes) {
                timedActions.remove(timeStr);
            }
        }
    }

    /**
     * Does nothing without an ad. Otherwise it rebuilds the map: a min entry at impMin carrying
     * phase=min and no URLs, plus one entry per impProgress key. An entry's time is the text after
     * the first underscore, so the key "p_15" becomes 15.0, stored under "15.0". A key without an
     * underscore throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException. An entry with the same time replaces the earlier one, including the
     * min entry.
     */
    public void buildTimedActions() {
        if (adData != null) {
            if (timedActions == null) {
                timedActions = new HashMap<>();
            } else {
                timedActions.clear();
            }

            TimedAction minAction = new TimedAction();
            minAction.time = adData.impMin;
            minAction.params = new HashMap<>();
            minAction.params.put("phase", "min");

            timedActions.put(String.valueOf(minAction.time), minAction);

            if (adData.impProgress != null) {
                for (String key : adData.impProgress.keySet()) {
                    TimedAction action = new TimedAction();
                    //解析第二个值
                    action.time = Double.parseDouble(key.split("_")[1]);
                    action.urls = new ArrayList<>();
                    for (String url : adData.impProgress.get(key)) {
                        action.urls.add(url);
                    }
                    timedActions.put(String.valueOf(action.time), action);
                }
            }
        }
    }

    public void tryPlay() {
        if (!hasPlayed && cacheReady) {
            playVideo();
        }
    }

    /**
     * Takes the ad from AdManager only when none is held, then calls resetVideo on the manager.
     * expire is compared with the current epoch seconds, so expire 1000 counts as expired at
     * second 1000. If there is no ad or its file path is empty, the user sees a toast and the
     * activity finishes.
     */
    private void playVideo() {
        AdLogger.log("to play ad");
        Logger.e("playVideo");
        if (adData == null) {
            adData = AdManager.getInstance(this.activity).getCurrentVideo();
            AdManager.getInstance(this.activity).resetVideo();
        }
        if (adData != null && !TextUtils.isEmpty(adData.filePath)) {
            if (adData.expire <= System.currentTimeMillis() / 1000) {
                Logger.e("@@@---IndependentVideoPresenter", "广告已过期，重新请求");
                AdLogger.log("ad is out of time：" + adData.expire + ":" + (System.currentTimeMillis() / 1000));
                adData = null;// 新广告缓存好后再取
                // With adData now null, the next playVideo after the new ad is cached fetches it
                // again from AdManager.
                AdManager.getInstance(this.activity).requestAd(activity, 3);
            } else {
                Logger.e("***", "开始播放视频");
                view.playVideo(adData.filePath);
            }
        } else {
            AdLogger.log("err:no ad to play");
            Toast.makeText(activity, "无可播放视频！", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public void onDestroy() {

    }

    @Override
    public void videoDidStartLoad() {
        Logger.e("videopresenter videoDidStartLoad");

    }

    @Override
    public void videoDidFinishLoad(boolean success) {
        Logger.e("videopresenter videoDidFinishLoad");
    }

    @Override
    public void videoDidLoadError(String errorMsg) {
        Logger.e("videopresenter videoDidLoadError");
        view.showError(errorMsg);
    }

    /**
     * Sets the ad's database state to 1, then requests the next ad with code 1 while this one
     * presents.
     */
    @Override
    public void videoWillPresent() {
        Logger.e("videopresenter videoWillPresent");
        if (adData != null) {
            AdDatabase.getInstance(activity).updateAdState(adData.adId, 1);
        }
        Logger.e("***", "播放开始，请求新的广告");
        AdManager.getInstance(this.activity).requestAd(activity, 1);
    }

    @Override
    public void videoDidClosed() {
        Logger.e("videopresenter videoDidClosed");
    }

    /**
     * Requests every "finish" tracking URL, then asks for another ad with code 4.
     */
    @Override
    public void videoCompletePlay() {
        Logger.e("videopresenter videoCompletePlay");

        if (adData != null && adData.videoTrackings != null) {
            String[] trackUrls = adData.videoTrackings.get("finish");
            if (trackUrls != null) {
                for (String url : trackUrls) {
                    EventReporter.getInstance(activity).requestUrl(url, null);
                }
            }
        }

        AdManager.getInstance(this.activity).requestAd(activity, 4);
    }


    @Override
    public void videoPlayError(String errorMsg) {
        Logger.e("videopresenter videoPlayError");
        view.showError(errorMsg);
    }

    /**
     * VideoStateFinishedCache marks the cache ready and plays if canPlay allows. VideoStateNoExist
     * is only logged, and any other state is ignored.
     */
    @Override
    public void videoVailable(IndependentVideoAvailableState state) {
        Logger.e("videopresenter videoVailable :" + state.name());
        switch (state) {
            case VideoStateFinishedCache: {
                cacheReady = true;

                if (canPlay()) {
                    playVideo();
                } else {
                    Log.e("----->check canplay:", "" + canPlay());
                }

                break;
            }
            case VideoStateNoExist:
                AdLogger.log("ad to play no exist");
                break;
        }
    }


    @Override
    public void onStart() {
        Logger.e("independentvideoviewpresenter download: onstart");
        view.showDownloadProgress("0%", 0);
    }

    /**
     * The percentage is truncated: progress 1.5 of total 4 gives 37%. A total of 0 makes the float
     * division Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    @Override
    public void onProgress(float progress, float total) {
        Logger.e("independentvideoviewpresenter download: onProgress " + adData);
        String proStr = ((int) (progress * 100 / total)) + "%";

        //------------UI更新

        int cur = (int) (progress * 100 / total);
        view.showDownloadProgress(proStr, cur);
    }

    /**
     * Same path as the cache-finished state: mark the cache ready, then play only if canPlay
     * allows.
     */
    @Override
    public void onEnd() {
        Logger.e("independentvideoviewpresenter download: onComplete");
        cacheReady = true;
        if (canPlay()) {
            playVideo();
        } else {
            Log.e("----->d_com canplay:", "" + canPlay());
        }

    }

    /**
     * Shows the error only when no ad is held, so a screen that already holds an ad is not
     * interrupted.
     */
    @Override
    public void onError(String msg) {
        Logger.e("independentvideoviewpresenter download: onError " + msg);
        if (adData == null) {
            view.showError(msg);
        }
    }

    /**
     * One pending tracking trigger: the time threshold, the URLs to request once it is reached,
     * and params, which only the min entry sets.
     */
    static class TimedAction {
        double time;
        List<String> urls;
        Map<String, String> params;
    }
}
