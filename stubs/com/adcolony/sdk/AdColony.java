// Stand-in for the AdColony SDK (not the real SDK): the SDK version, asked for by AdSdkChecker.
package com.adcolony.sdk;

public class AdColony {

    public static String getSDKVersion() {
        return "stand-in";
    }
}
