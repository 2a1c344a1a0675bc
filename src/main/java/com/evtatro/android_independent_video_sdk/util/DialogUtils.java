/*
 * Shows non-cancelable alert dialogs through one private helper; each public method fixes the
 * message and button labels. Button clicks are forwarded to View.OnClickListener callbacks, which
 * always receive a null view.
 */
package com.evtatro.android_independent_video_sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * 错误提示，确定后执行onOk
     */
    public static void showErrorDialog(Activity activity, String message, View.OnClickListener onOk) {
        show(activity, message, "确定", onOk, null, null);
    }

    /**
     * 退出确认
     */
    public static void showConfirmDialog(Activity activity, View.OnClickListener onConfirm) {
        show(activity, "确定要退出吗？", "退出", onConfirm, "取消", null);
    }

    /**
     * 非wifi网络下载确认
     */
    public static void showNetworkDialog(Activity activity, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        show(activity, "当前为非WiFi网络，确定要下载吗？", "下载", onConfirm, "取消", onCancel);
    }

    private static void show(Activity activity, String message, String ok, final View.OnClickListener onOk,
                             String cancel, final View.OnClickListener onCancel) {
        // Because the dialog is not cancelable, back presses and outside touches cannot close it,
        // so the user must pick a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener leaves the button just closing the dialog, which
                        // AlertDialog does after any button click.
                        if (onOk != null) onOk.onClick(null);
                    }
                });
        // A null cancel label omits the negative button; this is how the error dialog ends up with
        // a single button.
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onCancel != null) onCancel.onClick(null);
                }
            });
        }
        builder.show();
    }
}
