/*
 * Callbacks the host app implements to follow loading, showing, closing and playing of the reward
 * video; AdCallbackManager forwards each event to every registered implementation.
 */
package com.evtatro.android_independent_video_sdk;

/**
 * 激励视频回调，由接入方实现
 */
public interface IndependentVideoListener {
    void videoDidStartLoad();

    void videoDidFinishLoad(boolean success);

    void videoDidLoadError(String errorMsg);

    void videoWillPresent();

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String errorMsg);

    void videoVailable(IndependentVideoAvailableState state);
}
