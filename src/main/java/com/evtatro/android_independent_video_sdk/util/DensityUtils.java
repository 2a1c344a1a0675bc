/*
 * Converts dp to pixels by screen density, rounding half up.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
