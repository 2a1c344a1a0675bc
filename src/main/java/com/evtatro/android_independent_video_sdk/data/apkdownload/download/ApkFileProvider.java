/*
 * Serves downloaded apk files to other apps through content URIs. getUri builds a URI whose
 * authority is the host app's package name plus ".apkprovider" and whose last path segment is the
 * task's package name. openFile reverses that: it turns the last segment back into a DownloadTask,
 * asks DownloadFileUtils for the save path and opens that file read-only. getType always reports
 * the apk MIME type, while the query, insert, delete and update callbacks return null or 0.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.util.DownloadFileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载好的apk以content://交给安装器读取(7.0起不能给出file://)；路径为包名，只给出下载目录里的apk
 */
public class ApkFileProvider extends ContentProvider {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static Uri getUri(Context context, DownloadTask task) {
        // Uri.encode keeps the package name as one path segment; uri.getPath in openFile returns
        // it decoded again.
        return Uri.parse("content://" + context.getPackageName() + ".apkprovider/" + Uri.encode(task.getPackageName()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        DownloadTask task = new DownloadTask();
        // Only the last path segment is used, so the task holds just a package name, and
        // getSavePath must be able to build the file path from that alone.
        task.setPackageName(new File(uri.getPath()).getName());
        return ParcelFileDescriptor.open(new File(DownloadFileUtils.getSavePath(getContext(), task)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
