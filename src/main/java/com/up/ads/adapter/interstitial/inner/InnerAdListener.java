package com.up.ads.adapter.interstitial.inner;

/**
 * Load, display and click events of InnerInterstitialAd; onFailed gets its error code.
 */
public interface InnerAdListener {
    void onLoaded();

    void onFailed(int code);

    void onOpened();

    void onClosed();

    void onClicked();
}
