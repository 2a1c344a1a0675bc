// Stand-in for the Facebook bidding kit (not the real SDK): a bid for one placement; its payload names that placement
// and it bids no money. It fails when the app id or the placement id is empty. Win/loss notices go to the log
// (tag FBAdBidResponse): the stand-in has no bidding server to tell.
package com.facebook.bidding;

import android.text.TextUtils;
import android.util.Log;

public class FBAdBidResponse {
    public static final String TAG = "FBAdBidResponse";

    private final String appId;
    private final String placementId;

    FBAdBidResponse(String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
    }

    public boolean isSuccess() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId);
    }

    public double getPrice() {
        return 0;
    }

    public void notifyWin() {
        Log.i(TAG, "win " + placementId);
    }

    public void notifyLoss() {
        Log.i(TAG, "loss " + placementId);
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return placementId;
    }
}
