/*
 * Robolectric tests of app downloads started from a video ad. The first test follows the store
 * link on the end page over WIFI, checks the downloaded apk byte for byte, waits for the download
 * trackers and reports, and then sends a package-added broadcast to get an install report. The
 * second test, on mobile data, calls DownloadStarter directly in each state it handles: not
 * downloaded (asks first, then cancels or downloads), downloaded (opens the installer through a
 * content URI) and installed (launches the app and reports the open). Both tests use the server,
 * waitFor and requested helpers of VideoSdkTestBase.
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import com.evtatro.android_independent_video_sdk.custom_view.CustomVideoView;
import com.evtatro.android_independent_video_sdk.data.AdManager;
import com.evtatro.android_independent_video_sdk.data.apkdownload.DownloadStarter;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.ApkFileProvider;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.DownloadTaskRegistry;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.db.DownloadDatabase;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class ApkDownloadTest extends VideoSdkTestBase {

    private void setNetwork(int type) {
        // External storage is marked mounted because the apk is expected under
        // getExternalFilesDir("apk").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected, available active network of the given type with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void storeLinkDownloadsTheApkAndTheServiceReportsDownloadAndInstall() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        loadAd();
        // loadAd is expected to have started IndependentService. Robolectric only records started
        // services, so the service is built and created by hand from the recorded intent.
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        assertEquals(IndependentService.class.getName(), serviceIntent.getComponent().getClassName());
        Robolectric.buildService(IndependentService.class, serviceIntent).create();

        DvxVideoActivity page = present().get();
        CustomVideoView videoView = find(page.getWindow().getDecorView(), CustomVideoView.class);
        // The shadow video view never prepares on its own, so the prepared callback is fired by
        // hand.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // A true result means the page handles the store link itself instead of letting the
        // WebView load it; file_url points at the apk on the test server.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://store?file_url=" + server.getUrl() + "/video/demo.apk"));

        // The expected download path: the external "apk" folder, in a file named after the package
        // that the reports carry.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "com.demo.game.apk");
        // The success report has to name the ad id and the package.
        waitFor("apk download", () -> requested("/video/report", "event=download_success&id=ad-1001&package=com.demo.game"));
        // The saved file must equal, byte for byte, the file the server serves from dataDir.
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "video/demo.apk").toPath()), Files.readAllBytes(apk.toPath()));
        waitFor("download trackers", () -> requested("/track/click", null) && requested("/track/download_start", null)
                && requested("/track/download_finish", null) && requested("/video/report", "event=download&id=ad-1001"));

        // Imitates the system broadcast for a newly installed package, using a package: URI.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.game")));
        waitFor("install report", () -> requested("/video/report", "event=install_success&id=ad-1001"));
    }

    @Test
    public void downloadStarterActsOnTheTaskStatus() throws Exception {
        // Mobile data instead of WIFI, so DownloadStarter asks before downloading.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        loadAd();
        Robolectric.buildService(IndependentService.class, shadowOf(activity).getNextStartedService()).create();
        // The current ad is pointed at the test server's apk, so startDownload is called on it
        // directly instead of through a link.
        AdInfo ad = AdManager.getInstance(activity).getCurrentVideo();
        ad.downloadUrl = server.getUrl() + "/video/demo.apk";
        DownloadStarter.getInstance(Robolectric.buildActivity(Activity.class).setup().destroy().get());// an earlier, closed page
        // The instance was first obtained with a destroyed activity. The dialog check below shows
        // that this second call moves the starter to the live page.
        DownloadStarter starter = DownloadStarter.getInstance(activity);

        // not downloaded, on mobile data: asks first; refusing reports the cancel and downloads nothing
        starter.startDownload(ad);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());// on the page that asked, not the closed one
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click before waiting for the report.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("cancel report", () -> requested("/video/report", "event=download_cancel&id=ad-1001&tr=tr-abc"));
        // Refusing must never request the apk from the server.
        assertFalse(requested("/video/demo.apk", null));

        // confirming downloads with no stored record for the cid (only wifi stores one): the service skips its success report
        starter.startDownload(ad);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "com.demo.game.apk");
        // The task is stored under 501, the same number the ad is stored under, and the test waits
        // for it to reach status 4.
        waitFor("download success", () -> {
            for (DownloadTask task : new DownloadDatabase(activity).getAllTasks()) {
                if (task.getId() == 501 && task.getStatus() == 4) {
                    return true;
                }
            }
            return false;
        });
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "video/demo.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(requested("/video/report", "event=download_success"));

        // downloaded: opens the installer, which reads the apk through the SDK's provider (Android 7+ refuses file://)
        starter.startDownload(ad);
        // With the file now on disk, the same call opens the installer instead of downloading
        // again.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // A content URI, not a file one.
        assertEquals("content", installer.getData().getScheme());
        // Registers the provider under the authority the URI uses, so the resolver below can open
        // it.
        Robolectric.setupContentProvider(ApkFileProvider.class, activity.getPackageName() + ".apkprovider");// as the manifest declares it
        // Reading through the provider must give the same bytes as the file on disk.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(activity.getContentResolver().openFileDescriptor(installer.getData(), "r"))) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }

        // installed: reports the open and opens the app
        DownloadTaskRegistry.clearTasks();
        // Installs a fake package and gives it an activity with a MAIN and LAUNCHER filter, so the
        // package manager can find something to launch.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.demo.game";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("com.demo.game", "com.demo.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        starter.startDownload(ad);
        // The started intent must target that launcher activity.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(main, open.getComponent());
        waitFor("open report and tracker", () -> requested("/video/report", "event=open&id=ad-1001") && requested("/track/open", null));
    }
}
