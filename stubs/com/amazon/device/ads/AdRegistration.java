// Stand-in for the Amazon Mobile Ads SDK (not the real SDK): the SDK version, asked for by AdSdkChecker.
package com.amazon.device.ads;

public class AdRegistration {

    public static String getVersion() {
        return "stand-in";
    }
}
