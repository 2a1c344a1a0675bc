/*
 * Callbacks an interstitial sends to the app: displayed, clicked and closed.
 */
package com.up.ads.wrapper.interstitial;

public interface UPInterstitialAdListener {
    void onDisplayed();

    void onClicked();

    void onClosed();
}
