/*
 * Availability states delivered to listeners through the videoVailable callback by
 * AdCallbackManager.
 */
package com.evtatro.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateFinishedCache,
    VideoStateNoExist,
    VideoStateDownloading
}
