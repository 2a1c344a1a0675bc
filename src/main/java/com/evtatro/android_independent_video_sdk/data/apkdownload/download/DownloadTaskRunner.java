/*
 * Runs one apk download on its own thread, writing to the save path plus DownloadConfig.tempSuffix
 * and renaming the finished file into place. When a partial temp file exists, its length is sent
 * as an HTTP Range start so the transfer resumes; a 200 reply instead restarts from byte zero.
 * start, stop, pause and resume are called from outside, while the download thread reads running
 * and worker to notice a stop or a newer thread. Every callback is posted to the main looper
 * through post, tagged with the event codes listed above it.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.error.DownloadError;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadCallback;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.util.DownloadConfig;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.util.DownloadFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个apk：先写入临时文件(tempSuffix)，已有临时文件时从断点继续，完成后改名；回调在主线程
 */
public class DownloadTaskRunner {
    int sequence;
    /**
     * Stop flag shared with the download thread: clearing it ends the read loop after the current
     * chunk and skips the rename and success event.
     */
    volatile boolean running;
    boolean paused;
    /**
     * The latest download thread. An older thread that sees it has been replaced stops writing and
     * reports nothing.
     */
    private volatile Thread worker;
    private DownloadTask task;
    private final Context context;
    private final DownloadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadTaskRunner(DownloadTask task, Context context, DownloadCallback callback) {
        this.task = task;
        this.context = context;
        this.callback = callback;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    /**
     * 开始下载；存储不可用或同时下载数已满时返回false
     */
    public boolean start(boolean restore) {
        // Calling start while a download runs changes nothing but still returns true, so resume
        // posts its resume event again in that case.
        if (running) {
            return true;
        }
        // When storage is unavailable or DownloadTaskRegistry already counts maxRunningTasks, this
        // returns false with no state change and no callback.
        if (!DownloadFileUtils.isStorageAvailable() || DownloadTaskRegistry.countRunningTasks() >= DownloadConfig.maxRunningTasks) {
            return false;
        }
        paused = false;
        running = true;
        task.setStatus(2);
        final Thread previous = worker;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // 暂停后马上继续时，等上一个线程写完退出，两个线程不同时写临时文件
                try {
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                download();
            }
        });
        worker.start();
        return true;
    }

    public void stop() {
        running = false;
        task.setStatus(3);
    }

    public void pause() {
        paused = true;
        // pause only flips flags and posts the pause event at once; the worker may still write one
        // more chunk before it sees the flag.
        stop();
        post(0, null);
    }

    public void resume() {
        if (start(true)) {
            post(1, null);
        }
    }

    private void download() {
        // The task is read into a local, so a setTask during the run does not change which file or
        // URL this run uses.
        final DownloadTask task = this.task;
        String path = DownloadFileUtils.getSavePath(context, task);
        File temp = new File(path + DownloadConfig.tempSuffix);
        post(2, null);
        try {
            // Resume point: a 300000-byte temp file sends "Range: bytes=300000-"; with no temp
            // file the length is 0 and no Range header is sent.
            long done = temp.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 means the server sent the whole file and ignored the range, so the count
            // restarts and the stream below opens without append, overwriting the temp file.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            temp.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp, code == HttpURLConnection.HTTP_PARTIAL)) {
                byte[] buffer = new byte[8192];
                int n;
                // Checked before each read: a stop, or a newer worker thread, ends the loop and
                // keeps the temp file for a later resume.
                while (running && worker == Thread.currentThread() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.setDownloadedSize(done);
                    // One progress event is posted per chunk of up to 8192 bytes.
                    post(3, null);
                }
            }
            // A stopped or replaced run leaves the temp file unrenamed and posts nothing.
            if (!running || worker != Thread.currentThread()) {
                return;
            }
            if (!temp.renameTo(new File(path))) {
                throw new IOException("rename failed: " + path);
            }
            running = false;
            task.setStatus(4);
            post(4, null);
        } catch (Exception e) {
            // Errors from a replaced thread are dropped, so they cannot overwrite the state or
            // callbacks of the newer run.
            if (worker != Thread.currentThread()) {
                return;
            }
            running = false;
            task.setStatus(8);
            post(5, new DownloadError(e.toString()));
        }
    }

    /**
     * 0暂停 1继续 2开始 3进度 4成功 5失败
     */
    private void post(final int event, final DownloadError error) {
        // The task is read when the event is posted, not when the Runnable later runs on the main
        // thread.
        final DownloadTask task = this.task;
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0: callback.onDownloadPause(task); break;
                    case 1: callback.onDownloadResume(task); break;
                    case 2: callback.onDownloadStart(task); break;
                    case 3: callback.onProgressChange(task); break;
                    case 4: callback.onDownloadSuccess(task); break;
                    // Any code other than 0 to 4 reports failure with the given error.
                    default: callback.onDownloadFailed(task, error); break;
                }
            }
        });
    }
}
