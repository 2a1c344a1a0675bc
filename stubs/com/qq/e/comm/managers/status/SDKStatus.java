// Stand-in for the Tencent GDT ad SDK (not the real SDK): the SDK version.
package com.qq.e.comm.managers.status;

public class SDKStatus {

    /**
     * A fixed string here, not the real SDK's version number.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
