// Stand-in for the DU Ad Platform (DAP) SDK (not the real SDK): why a video ad failed to load.
package com.duapps.ad;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
