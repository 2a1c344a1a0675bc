// Stand-in for the maio SDK (not the real SDK): the SDK version, asked for by AdSdkChecker.
package jp.maio.sdk.android;

public class MaioAds {

    /**
     * A fixed string here, not the real SDK's version number.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }
}
