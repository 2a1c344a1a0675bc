/*
 * Callbacks for a banner being displayed or clicked.
 */
package com.up.ads.wrapper.banner;

public interface UPBannerAdListener {
    void onDisplayed();

    void onClicked();
}
