package com.up.ads.adapter.banner;

/**
 * Click notification from a banner adapter's ad view.
 */
public interface BannerListener {
    void onClicked();
}
