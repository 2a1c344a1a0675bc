/*
 * With a rationale flagged for WRITE_EXTERNAL_STORAGE, init(activity, true) requests that
 * permission. A denial is reported as a load error and no request reaches the server. After the
 * permission is granted, a check loads and caches an ad.
 */
package com.evtatro.android_independent_video_sdk;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PermissionCheckTest extends VideoSdkTestBase {

    @Test
    public void refusedPermissionIsReportedAndGrantedPermissionLoads() throws Exception {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        manager.init(activity, true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Feeds a denial back through the manager, as the activity's permission result would.
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[videoDidLoadError:存储权限授权失败]", calls.toString());
        // The denial must stop the flow before any network request is made.
        assertTrue(server.getRequests().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Only the grant changed, so this check alone has to fetch the ad with reason=4 and cache
        // its video.
        manager.checkVideoAvailable(activity);
        waitFor("cached video", () -> calls.contains("videoVailable:VideoStateFinishedCache"));
        assertTrue(requested("/video/ad", "reason=4"));
    }
}
