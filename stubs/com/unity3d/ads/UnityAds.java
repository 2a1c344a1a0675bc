// Stand-in for the Unity Ads SDK (not the real SDK): initialize() succeeds on the main looper when the game id is
// non-empty; the game then has Unity's two default placements, "video" and "rewardedVideo", both ready (a placement
// not in the game never becomes ready, as with the real SDK). show() reports start, then a completed (rewarded) finish.
// Every listener given to initialize() or addListener(), until removeListener(), gets the events of all placements.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UnityAds {
    /**
     * A fixed list here; the real SDK gets a game's placements from its server-side configuration.
     */
    private static final List<String> GAME_PLACEMENTS = Arrays.asList("video", "rewardedVideo");
    private static final Set<String> readyPlacements = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<IUnityAdsExtendedListener> listeners = new CopyOnWriteArraySet<IUnityAdsExtendedListener>();

    public enum PlacementState {
        READY
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    /**
     * Never sends onUnityAdsPlacementStateChanged, which the real SDK sends as placements change
     * state.
     */
    public static void initialize(Activity activity, final String gameId, IUnityAdsExtendedListener listener) {
        addListener(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId)) {
                    for (IUnityAdsExtendedListener l : listeners) {
                        l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
                    }
                    return;
                }
                for (String placementId : GAME_PLACEMENTS) {
                    readyPlacements.add(placementId);
                    for (IUnityAdsExtendedListener l : listeners) {
                        l.onUnityAdsReady(placementId);
                    }
                }
            }
        });
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUnityAdsExtendedListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsExtendedListener l : listeners) {
                    l.onUnityAdsStart(placementId);
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }
}
