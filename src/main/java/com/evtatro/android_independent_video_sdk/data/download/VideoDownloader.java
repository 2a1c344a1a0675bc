/*
 * Downloads video files into the cache directory as independent_video/<id>.mp4, one new thread per
 * call, and lets observers follow each download on the main thread. The downloading set holds the
 * ids in flight. download adds an id to refuse duplicates and removes it on success or failure,
 * while queryState reads the set together with file existence to report a state. The body is
 * written to a .tmp file and renamed only when complete, so an existing .mp4 is a finished
 * download.
 */
package com.evtatro.android_independent_video_sdk.data.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频文件下载到缓存目录，按视频id保存；观察者在主线程收到开始、进度、完成、失败
 */
public class VideoDownloader {
    private static VideoDownloader instance;
    private final List<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Synchronized because download threads remove ids while callers on other threads add and
     * check them.
     */
    private final Set<Integer> downloading = Collections.synchronizedSet(new HashSet<Integer>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VideoDownloader getInstance() {
        if (instance == null) {
            instance = new VideoDownloader();
        }
        return instance;
    }

    public void addObserver(DownloadObserver observer) {
        observers.add(observer);
    }

    /**
     * 查询视频文件：正在下载Progressing，已下载Completed，否则Fail
     */
    public void queryState(Activity activity, int id, String url, DownloadProgressListener listener) {
        File file = videoFile(activity, id);
        // The in-flight check comes first: during a download the final file may not exist yet, and
        // a repeated download over an existing file still reports Progressing. Fail also covers an
        // id that was never requested.
        if (downloading.contains(id)) {
            listener.onStateChanged(DownloadState.Progressing, file.getPath());
        } else if (file.exists()) {
            listener.onStateChanged(DownloadState.Completed, file.getPath());
        } else {
            listener.onStateChanged(DownloadState.Fail, file.getPath());
        }
    }

    /**
     * 开始下载视频文件
     */
    public void download(Activity activity, final int id, final String url) {
        // Set.add returns false for an id already in flight, so a second call for the same id
        // starts nothing and posts nothing.
        if (!downloading.add(id)) {
            return;
        }
        final File file = videoFile(activity, id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // total 0 with no path or error is what post reads as the start event.
                post(id, 0, 0, null, null);
                File temp = new File(file.getPath() + ".tmp");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length, so observers
                    // then receive onProgress with a total of -1.
                    float total = connection.getContentLength();
                    float done = 0;
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // One progress event per chunk of up to 8192 bytes, for example done
                            // 16384 of total 1000000.
                            post(id, done, total, null, null);
                        }
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                    // The id is cleared before the end event is posted, so a queryState made from
                    // onEnd reports Completed.
                    downloading.remove(id);
                    post(id, done, total, file.getPath(), null);
                } catch (Exception e) {
                    // The partial temp file is deleted, so the next download of this id starts
                    // again from byte zero.
                    temp.delete();
                    downloading.remove(id);
                    post(id, 0, 0, null, e.toString());
                }
            }
        }).start();
    }

    /**
     * The file name depends only on the id, so the url never affects where a video is stored or
     * whether it counts as downloaded.
     */
    private File videoFile(Activity activity, int id) {
        return new File(new File(activity.getCacheDir(), "independent_video"), id + ".mp4");
    }

    /**
     * 主线程通知观察者：path不为空为完成，error不为空为失败，total为0为开始，否则为进度
     */
    private void post(final int id, final float progress, final float total, final String path, final String error) {
        // Checks run in the order path, error, total: a final post with a path and total 5000 is
        // an end, not a progress event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver observer : observers) {
                    if (path != null) {
                        observer.onEnd(id, path);
                    } else if (error != null) {
                        observer.onError(id, error);
                    } else if (total == 0) {
                        observer.onStart(id);
                    } else {
                        observer.onProgress(id, progress, total);
                    }
                }
            }
        });
    }
}
