// Stand-in for the Batmobi SDK (not the real SDK): the SDK version, asked for by AdSdkChecker.
package com.batmobi;

public class BatmobiLib {

    public static String getSdkVersion() {
        return "stand-in";
    }
}
