// Stand-in for the Mobpower SDK (not the real SDK): the SDK version, asked for by AdSdkChecker.
package com.mrad.api;

public class SDK {

    public static String getSDKVersionName() {
        return "stand-in";
    }
}
