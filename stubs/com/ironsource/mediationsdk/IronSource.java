// Stand-in for the ironSource mediation SDK (not the real SDK): demand-only interstitials load on the main looper
// and succeed when the instance id is non-empty; show reports opened, then closed, to the one process-wide listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IronSource {
    private static final Set<String> readyInstances = Collections.synchronizedSet(new HashSet<String>());
    private static volatile ISDemandOnlyInterstitialListener listener;

    public enum AD_UNIT {
        INTERSTITIAL
    }

    public static void setConsent(boolean consent) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener l) {
        listener = l;
    }

    /**
     * Empty in this stub; the real SDK starts demand-only mediation with the app key.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ready = !TextUtils.isEmpty(instanceId);
                if (ready) {
                    readyInstances.add(instanceId);
                }
                ISDemandOnlyInterstitialListener l = listener;
                if (l == null) {
                    return;
                }
                if (ready) {
                    l.onInterstitialAdReady(instanceId);
                } else {
                    l.onInterstitialAdLoadFailed(instanceId, new IronSourceError("No fill: empty instance id"));
                }
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInstances.contains(instanceId);
    }

    /**
     * No ad appears in this stub: opened and closed fire together, whereas the real SDK reports
     * closed after the user dismisses the ad.
     */
    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!readyInstances.remove(instanceId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = listener;
                if (l != null) {
                    l.onInterstitialAdOpened(instanceId);
                    l.onInterstitialAdClosed(instanceId);
                }
            }
        });
    }
}
