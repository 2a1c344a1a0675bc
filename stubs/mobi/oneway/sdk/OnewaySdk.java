// Stand-in for the OneWay SDK (not the real SDK): the SDK version, asked for by AdSdkChecker.
package mobi.oneway.sdk;

public class OnewaySdk {

    /**
     * A fixed string here, not the real SDK's version number.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
