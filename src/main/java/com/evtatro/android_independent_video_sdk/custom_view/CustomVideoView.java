/*
 * Plain VideoView subclass that adds nothing beyond its single context constructor.
 */
package com.evtatro.android_independent_video_sdk.custom_view;

import android.content.Context;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context) {
        super(context);
    }
}
