// Stand-in for the ironSource mediation SDK (not the real SDK): the SDK version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    public static String getSDKVersion() {
        return "stand-in";
    }
}
