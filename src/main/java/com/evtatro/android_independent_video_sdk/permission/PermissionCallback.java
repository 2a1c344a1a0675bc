/*
 * Outcomes that PermissionHelper reports after checking or requesting runtime permissions.
 */
package com.evtatro.android_independent_video_sdk.permission;

import android.util.Pair;

public interface PermissionCallback {
    void onAllPermissionGained();

    /**
     * first为权限名称，second为权限
     */
    void onRefuse(Pair<String, String> permission);

    void onRefuseForever();

    void onGainedFail();
}
