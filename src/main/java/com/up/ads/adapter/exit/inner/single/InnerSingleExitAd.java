/*
 * In-house exit-dialog ad driven by a JSON string. load checks the enable flag, parses the items
 * array and an optional more link, and reports onLoaded or onError with a numeric code. show
 * builds a vertical list of title-and-image entries, plus an optional More button, inside an
 * AlertDialog with Exit and Cancel buttons. Clicks open links through
 * InnerInterstitialAd.openLink, and each outcome is forwarded to the InnerExitCallback when one is
 * set.
 */
package com.up.ads.adapter.exit.inner.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialAd;
import com.up.ads.tool.AdLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退出弹窗里的自有广告，extraData: {"items":[{"title":..,"image":..,"link":..}], "more":"url"}
 */
public class InnerSingleExitAd {
    /**
     * Codes passed to onError; inside load, 0 means no error.
     */
    public static final int ERROR_DISABLED = 1;
    public static final int ERROR_EMPTY_DATA = 2;
    public static final int ERROR_INVALID_DATA = 3;

    protected Context context;
    /**
     * One item by default; InnerListExitAd raises it to show a list.
     */
    protected int itemCount = 1;
    private boolean enabled;
    private String displayName;
    private String extraData;
    private InnerExitCallback callback;
    private JSONArray items;
    private String moreLink;

    public InnerSingleExitAd(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setCallback(InnerExitCallback callback) {
        this.callback = callback;
    }

    public void load() {
        // Checks run in order: disabled, then empty string, then parsing. An enabled ad with
        // {"items":[]} ends with ERROR_EMPTY_DATA. A string lacking the items key makes
        // getJSONArray throw, which yields ERROR_INVALID_DATA.
        int error = 0;
        if (!enabled) {
            error = ERROR_DISABLED;
        } else if (TextUtils.isEmpty(extraData)) {
            error = ERROR_EMPTY_DATA;
        } else {
            try {
                JSONObject data = new JSONObject(extraData);
                items = data.getJSONArray("items");
                // optString yields an empty string when the key is absent, which later skips the
                // More button.
                moreLink = data.optString("more");
                if (items.length() == 0) {
                    error = ERROR_EMPTY_DATA;
                }
            } catch (Exception e) {
                error = ERROR_INVALID_DATA;
            }
        }
        if (error != 0) {
            // Clearing items on failure makes isLoaded false even after an earlier successful
            // load, and also discards a parsed but empty array.
            items = null;
            AdLogger.error(displayName + " exit ad load failed: " + error);
            if (callback != null) {
                callback.onError(error);
            }
        } else if (callback != null) {
            callback.onLoaded();
        }
    }

    public boolean isLoaded() {
        return items != null;
    }

    /**
     * Call only after a successful load, since items is read without a check. Items are kept after
     * showing, so show can run again without reloading.
     */
    public void show(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Shows min(itemCount, number of items) entries: with itemCount 1 and three configured
        // items, only the first appears.
        for (int i = 0; i < Math.min(itemCount, items.length()); i++) {
            final JSONObject item = items.optJSONObject(i);
            TextView title = new TextView(activity);
            title.setText(item.optString("title"));
            ImageView image = new ImageView(activity);
            InnerInterstitialAd.loadImage(image, item.optString("image"));
            // One listener serves both the title and the image, so tapping either opens the link
            // and reports a single click.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InnerInterstitialAd.openLink(context, item.optString("link"));
                    if (callback != null) {
                        callback.onClicked();
                    }
                }
            };
            title.setOnClickListener(click);
            image.setOnClickListener(click);
            layout.addView(title);
            layout.addView(image);
        }
        if (!TextUtils.isEmpty(moreLink)) {
            Button more = new Button(activity);
            more.setText("More");
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InnerInterstitialAd.openLink(context, moreLink);
                    if (callback != null) {
                        callback.onClickMore();
                    }
                }
            });
            layout.addView(more);
        }

        // Either button closes the dialog, so onExit or onCancel is followed by onClosed from the
        // dismiss listener.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Exit?")
                .setView(layout)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onExit();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                })
                .create();
        dialog.show();
        // onDisplayed fires right after the dialog is shown, once per show call.
        if (callback != null) {
            callback.onDisplayed();
        }
    }
}
