// Stand-in for the DU Ad Platform (DAP) video SDK (not the real SDK): set-up call; the stand-in needs no set-up.
package com.duapps.ad.video;

import android.content.Context;

public class DuVideoAdSDK {

    public static void init(Context context, String appKey) {
    }
}
