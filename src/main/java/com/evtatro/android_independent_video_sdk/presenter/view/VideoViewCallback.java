/*
 * Calls a presenter makes on the video view: play, progress, playability, error and close button.
 */
package com.evtatro.android_independent_video_sdk.presenter.view;

public interface VideoViewCallback {
    void playVideo(String path);

    void showDownloadProgress(String text, int progress);

    boolean isPlayable();

    void showError(String error);

    void showCloseButton();
}
