/*
 * In-house full-screen interstitial built from a JSON string. load takes the first entry of the
 * items array and reports onLoaded or onFailed. show builds a title, an image and a Close button
 * in a full-screen Dialog, then clears the entry, so each show needs a fresh load. The static
 * openLink and loadImage helpers are shared with the exit ads, to open item links and fetch item
 * images off the main thread.
 */
package com.up.ads.adapter.interstitial.inner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * 自有插屏广告，内容来自配置的 extraData: {"items":[{"title":..,"image":..,"link":..}]}
 */
public class InnerInterstitialAd {
    public static final int ERROR_INVALID_DATA = 3;

    private Context context;
    private String adInfo;
    private String unitId;
    private InnerAdListener listener;
    private JSONObject item;
    private Dialog dialog;

    public InnerInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setListener(InnerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        try {
            // Only the first item is used. A missing key, an empty array and malformed JSON all
            // throw here and are reported as ERROR_INVALID_DATA.
            item = new JSONObject(adInfo).getJSONArray("items").getJSONObject(0);
        } catch (Exception e) {
            AdLogger.error("InnerInterstitialAd " + unitId + " extraData invalid: " + e.getMessage());
            item = null;
            if (listener != null) {
                listener.onFailed(ERROR_INVALID_DATA);
            }
            return;
        }
        if (listener != null) {
            listener.onLoaded();
        }
    }

    public boolean isReady() {
        return item != null;
    }

    /**
     * Call only while isReady is true; the entry read below is otherwise null.
     */
    public void show(String requestId) {
        AdLogger.info("InnerInterstitialAd " + unitId + " show, requestId: " + requestId);
        // A final local copy keeps the shown entry for the click handlers after item is cleared
        // further down.
        final JSONObject ad = item;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(context, ad.optString("link"));
                if (listener != null) {
                    listener.onClicked();
                }
            }
        };
        TextView title = new TextView(context);
        title.setText(ad.optString("title"));
        title.setOnClickListener(click);
        layout.addView(title);
        ImageView image = new ImageView(context);
        image.setOnClickListener(click);
        loadImage(image, ad.optString("image"));
        layout.addView(image);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener, which reports onClosed; a back press
                // closes the dialog the same way.
                dialog.dismiss();
            }
        });
        layout.addView(close);

        // The context must be one that can host a window, such as an Activity, for the dialog to
        // show.
        dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        dialog.show();
        // 展示后需重新加载
        item = null;
        if (listener != null) {
            listener.onOpened();
        }
    }

    /**
     * Dismissing a visible dialog fires onClosed through its dismiss listener before the dialog
     * and loaded entry are dropped.
     */
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        item = null;
    }

    /**
     * Ignores a null or empty link. NEW_TASK lets a non-Activity context start the viewer, and a
     * failure such as no matching app is logged instead of thrown.
     */
    public static void openLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AdLogger.error("InnerInterstitialAd open link failed: " + e.getMessage());
        }
    }

    // 后台下载图片，主线程显示；相对路径取自 UPADS_SERVER_URL
    public static void loadImage(final ImageView view, String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        // A value containing :// is used as it is; otherwise it is appended to the server URL with
        // no separator added, so "img/a.png" depends on that URL ending in a slash.
        final String url = image.contains("://") ? image : Helper.getServerUrl(view.getContext()) + image;
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The download runs on the worker pool because network access is not allowed
                    // on the main thread, and the bitmap is set back on the main thread because
                    // views may only be touched there.
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    AdLogger.error("InnerInterstitialAd image " + url + ": " + e.getMessage());
                }
            }
        });
    }
}
