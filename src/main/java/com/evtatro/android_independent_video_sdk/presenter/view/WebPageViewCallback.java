/*
 * Calls a presenter makes on the landing-page view: load content, open a browser, handle back,
 * orientation, replay and receiver cleanup.
 */
package com.evtatro.android_independent_video_sdk.presenter.view;

public interface WebPageViewCallback {
    void loadHtml(String html);

    void loadUrl(String url);

    void openInBrowser(String url);

    void unregisterBroadcast();

    void handleBack();

    void setOrientationMode(int orientation);

    void replay();
}
