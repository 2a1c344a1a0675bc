// Stand-in for the Youlan ad SDK (not the real SDK): init() answers on the main looper (after the caller has set its
// listener) and succeeds when the client id is non-empty.
package com.youlan.youlansdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youlan.youlansdk.listeners.AdManagerListener;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private static volatile String clientId;
    private static volatile AdManagerListener managerListener;
    private static volatile boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static void setManagerListener(AdManagerListener listener) {
        managerListener = listener;
    }

    public void init(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initSuccess = !TextUtils.isEmpty(clientId);
                AdManagerListener l = managerListener;
                if (l == null) {
                    return;
                }
                if (initSuccess) {
                    l.initSuccess();
                } else {
                    l.initFailed();
                }
            }
        });
    }
}
