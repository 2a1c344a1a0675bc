// Stand-in for the YouAppi SDK (not the real SDK): init() succeeds when the app id is non-empty and then hands out
// rewarded video ads by placement id.
package com.youappi.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.youappi.sdk.ads.YARewardedVideoAd;

public class YouAPPi {
    private static volatile YouAPPi instance;

    public static boolean init(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if (instance == null) {
            instance = new YouAPPi();
        }
        return true;
    }

    public static YouAPPi getInstance() {
        return instance;
    }

    public YARewardedVideoAd rewardedVideoAd(String placementId) {
        return new YARewardedVideoAd(placementId);
    }

    /**
     * A fixed string here, not the real SDK's version number.
     */
    public static String getVersionStr() {
        return "stand-in";
    }
}
