// Stand-in for the Tencent GDT ad SDK (not the real SDK): why a load failed.
package com.qq.e.comm.util;

/**
 * Carries only a message; the real AdError also has a numeric error code.
 */
public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
