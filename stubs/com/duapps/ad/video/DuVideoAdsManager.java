// Stand-in for the DU Ad Platform (DAP) video SDK (not the real SDK): hands out the video ad of a placement id.
package com.duapps.ad.video;

import android.content.Context;

public class DuVideoAdsManager {

    public static DuVideoAd getVideoAd(Context context, int pid) {
        return new DuVideoAd(pid);
    }
}
