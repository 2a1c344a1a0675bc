/*
 * Checks the runtime permissions listed in PERMISSIONS and reports the outcome through a
 * PermissionCallback. checkPermissions either answers at once when everything is granted or asks
 * the system for the missing ones. The host Activity must forward its onRequestPermissionsResult
 * to this helper so the answer reaches the callback. setCallback must be called before either
 * method, because both invoke the callback without a null check.
 */
package com.evtatro.android_independent_video_sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查，结果通过PermissionCallback返回
 */
public class PermissionHelper {
    /**
     * Tags the request so that results belonging to other requests made by the same Activity are
     * ignored.
     */
    private static final int REQUEST_CODE = 0x1d0b;
    /**
     * Each row pairs a user-facing label with the permission name; labelOf maps from the name back
     * to the label.
     */
    private static final String[][] PERMISSIONS = {{"存储", Manifest.permission.WRITE_EXTERNAL_STORAGE}};
    private final Activity activity;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String[] permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission[1]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission[1]);
            }
        }
        if (missing.isEmpty()) {
            callback.onAllPermissionGained();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Android delivers empty result arrays when the request was cancelled, so this case counts
        // as a failure rather than a grant.
        if (grantResults.length == 0) {
            callback.onGainedFail();
            return;
        }
        // Stops at the first denied permission, so at most one refusal callback fires. If the
        // system would still show a rationale, the user may be asked again (onRefuse); otherwise
        // the denial is treated as permanent.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.onRefuse(new Pair<>(labelOf(permissions[i]), permissions[i]));
                } else {
                    callback.onRefuseForever();
                }
                return;
            }
        }
        callback.onAllPermissionGained();
    }

    private String labelOf(String permission) {
        for (String[] known : PERMISSIONS) {
            if (known[1].equals(permission)) {
                return known[0];
            }
        }
        // A permission not in the table is labelled with its own name.
        return permission;
    }
}
