// Stand-in for the Centrixlink SDK (not the real SDK): startWithAppID() readies a video ad on the main looper when
// the app id is non-empty; playAD() reports shown, then closed.
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Centrixlink {
    private static final Centrixlink instance = new Centrixlink();

    private final List<CentrixlinkVideoADListener> listeners = new CopyOnWriteArrayList<CentrixlinkVideoADListener>();
    private volatile boolean playable;

    public static Centrixlink sharedInstance() {
        return instance;
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        listeners.add(listener);
    }

    public boolean startWithAppID(Activity activity, String appID, String appKey) {
        final boolean started = !TextUtils.isEmpty(appID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = started;
                for (CentrixlinkVideoADListener l : listeners) {
                    l.centrixLinkAdPlayability(started);
                }
            }
        });
        return started;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    /**
     * Reports shown and then closed straight away on the main looper, with empty maps and no
     * video; the real SDK plays a video ad before it closes.
     */
    public void playAD(Activity activity, AdConfig config) {
        if (!playable) {
            return;
        }
        playable = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener l : listeners) {
                    l.centrixLinkVideoADDidShow(new HashMap());
                    l.centrixLinkVideoADClose(new HashMap());
                }
            }
        });
    }
}
