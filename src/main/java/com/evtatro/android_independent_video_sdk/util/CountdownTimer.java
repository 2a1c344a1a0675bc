/*
 * Abstract countdown that ticks on the main looper toward a deadline measured with
 * elapsedRealtime, so wall-clock changes do not shift it. start sets the deadline and posts the
 * first tick. Each tick reports the time left and reposts itself. cancel sets a flag and removes
 * pending ticks.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时，在主线程回调onTick/onFinish，可取消
 */
public abstract class CountdownTimer {
    private final long millisInFuture;
    private final long interval;
    private long stopTime;
    private boolean cancelled;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
            } else {
                onTick(left);
                // Never waits past the deadline: with interval 1000 and 300 ms left, the next run
                // comes at the deadline and calls onFinish.
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public CountdownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        cancelled = false;
        // A zero or negative duration finishes at once on the calling thread, with no onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return;
        }
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }
}
