/*
 * Shared threading, reflection, manifest and HTTP helpers for the ad SDK. Work can go to the main
 * looper, to a HandlerThread named up_ads_work that starts on first use, to one of two cached
 * thread pools (load and work), or to a single-thread executor that runs its tasks one at a time
 * in submission order. The HandlerThread queue keeps posting order and supports delays and
 * removal, which the pools do not. httpRequest blocks until the response is read, and Android
 * rejects network calls on the main thread, so callers run it on a pool or on the work thread.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Helper {
    /**
     * Built when the class loads; Looper.getMainLooper() is available on any thread, so it does
     * not matter which thread first touches Helper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Handler workHandler;
    // 加载线程池：错峰加载时会在其中sleep，所以与工作线程分开
    private static ExecutorService loadPool = Executors.newCachedThreadPool();
    private static ExecutorService workPool = Executors.newCachedThreadPool();
    private static ExecutorService singleThread = Executors.newSingleThreadExecutor();

    /**
     * synchronized so that concurrent first callers share one HandlerThread instead of each
     * starting their own.
     */
    private static synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("up_ads_work");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    public static void runOnWorkThread(Runnable runnable) {
        getWorkHandler().post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMs) {
        getWorkHandler().postDelayed(runnable, delayMs);
    }

    /**
     * Removes only pending posts of this exact Runnable instance; a run that has already started
     * is not interrupted.
     */
    public static void removeOnWorkThread(Runnable runnable) {
        getWorkHandler().removeCallbacks(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public static void runInLoadThreadPool(Runnable runnable) {
        loadPool.execute(runnable);
    }

    public static void runInWorkThreadPool(Runnable runnable) {
        workPool.execute(runnable);
    }

    public static void addToSingleThread(Runnable runnable) {
        singleThread.execute(runnable);
    }

    /**
     * Any Throwable, including NoClassDefFoundError or ExceptionInInitializerError, counts as
     * absent; when the class is found, Class.forName also runs its static initializer.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * getIdentifier returns 0 when the app's package has no resource of that type and name, e.g.
     * getResId(ctx, "layout", "missing") gives 0.
     */
    public static int getResId(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    // 宿主应用 manifest 的 meta-data UPADS_SERVER_URL，未配置时返回null
    public static String getServerUrl(Context context) {
        try {
            // The GET_META_DATA flag is needed; without it, ApplicationInfo.metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UPADS_SERVER_URL");
            }
        } catch (Exception e) {
            AdLogger.error("Helper getServerUrl: " + e);
        }
        return null;
    }

    // body为null时GET，否则POST；非200抛出异常
    public static String httpRequest(String url, String body) throws Exception {
        // openConnection does not connect yet, which is why the timeouts and method below can
        // still be set before getOutputStream or getResponseCode opens the socket.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request and reads the status; any status other than 200,
            // including 201 or 204, throws below.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on every exit path, including the thrown non-200 case.
            conn.disconnect();
        }
    }
}
