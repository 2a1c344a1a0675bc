// Stand-in for the DU Ad Platform (DAP) SDK (not the real SDK): set-up calls; the stand-in needs no set-up.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    public static void setConsentStatus(Context context, boolean consent) {
    }

    public static void init(Context context, String appKey) {
    }
}
