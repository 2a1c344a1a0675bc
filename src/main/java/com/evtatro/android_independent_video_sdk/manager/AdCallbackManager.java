/*
 * Shared registry of IndependentVideoListener instances that turns each internal event into the
 * matching listener call on every registered listener, in registration order and on the caller's
 * thread.
 */
package com.evtatro.android_independent_video_sdk.manager;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 所有IndependentVideoListener的回调分发
 */
public class AdCallbackManager {
    private static AdCallbackManager instance;
    /**
     * Copy-on-write so a listener may unregister itself from inside a callback without breaking
     * the loop.
     */
    private final List<IndependentVideoListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized AdCallbackManager getInstance() {
        if (instance == null) {
            instance = new AdCallbackManager();
        }
        return instance;
    }

    public void register(IndependentVideoListener listener) {
        // Null and already registered listeners are skipped, so each listener receives an event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    public void notifyState(IndependentVideoAvailableState state) {
        for (IndependentVideoListener listener : listeners) {
            listener.videoVailable(state);
        }
    }

    public void notifyError(String message) {
        for (IndependentVideoListener listener : listeners) {
            listener.videoDidLoadError(message);
        }
    }

    public void notifyShow() {
        for (IndependentVideoListener listener : listeners) {
            listener.videoWillPresent();
        }
    }

    public void notifyPlayEnd() {
        for (IndependentVideoListener listener : listeners) {
            listener.videoCompletePlay();
        }
    }

    /**
     * Play start is reported through videoDidStartLoad; the listener has no separate play-start
     * method.
     */
    public void notifyPlayStart() {
        for (IndependentVideoListener listener : listeners) {
            listener.videoDidStartLoad();
        }
    }

    public void notifyViewReady() {
        for (IndependentVideoListener listener : listeners) {
            // Success is always reported here; this method never passes false to
            // videoDidFinishLoad.
            listener.videoDidFinishLoad(true);
        }
    }

    public void notifyClosed() {
        for (IndependentVideoListener listener : listeners) {
            listener.videoDidClosed();
        }
    }
}
