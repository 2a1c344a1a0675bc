// Stand-in for the InMobi SDK (not the real SDK): set-up call (the stand-in needs no set-up) and the SDK version.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    public static void init(Context context, String accountId) {
    }

    public static String getVersion() {
        return "stand-in";
    }
}
