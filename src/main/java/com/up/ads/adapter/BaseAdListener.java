package com.up.ads.adapter;

/**
 * Events an AdAdapter reports while its ad is on screen.
 */
public interface BaseAdListener {
    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();
}
