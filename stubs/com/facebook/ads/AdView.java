// Stand-in for the Facebook Audience Network SDK (not the real SDK): a banner view; loads on the main looper and
// succeeds when the placement id is non-empty; a click on the loaded view reports onAdClicked. Its creative is a
// solid colour as wide as the screen: blue for a banner, green for a rectangle.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private volatile AdListener listener;
    private volatile boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
        setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        setBackgroundColor(adSize == AdSize.RECTANGLE_HEIGHT_250 ? Color.rgb(46, 125, 50) : Color.rgb(21, 101, 192));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdListener l = listener;
                if (loaded && l != null) {
                    l.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The real SDK fetches over the network and reports impressions; this stub fills
                // from the id alone and never calls onLoggingImpression.
                loaded = !TextUtils.isEmpty(placementId);
                AdListener l = listener;
                if (l == null) {
                    return;
                }
                if (loaded) {
                    l.onAdLoaded(AdView.this);
                } else {
                    l.onError(AdView.this, new AdError("No fill: empty placement id"));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
