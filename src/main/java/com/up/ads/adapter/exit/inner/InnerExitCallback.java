/*
 * Load and display events of the in-house exit ad; onError receives an InnerSingleExitAd error
 * code.
 */
package com.up.ads.adapter.exit.inner;

public interface InnerExitCallback {
    void onLoaded();

    void onError(int error);

    void onDisplayed();

    void onClosed();

    void onClicked();

    void onClickMore();

    void onExit();

    void onCancel();
}
