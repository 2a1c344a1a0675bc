package com.up.ads.adapter.banner;

/**
 * Outcome of BannerAdapter.load: loaded, or an error message.
 */
public interface BannerLoadCallback {
    void onError(String message);

    void onLoaded();
}
