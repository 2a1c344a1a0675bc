// Stand-in for the Facebook bidding kit (not the real SDK): a bid for one placement; its payload names that placement
// and it bids no money.
package com.facebook.bidding;

import android.text.TextUtils;

public class FBAdBidResponse {
    private final String placementId;

    FBAdBidResponse(String placementId) {
        this.placementId = placementId;
    }

    public boolean isSuccess() {
        return !TextUtils.isEmpty(placementId);
    }

    public double getPrice() {
        return 0;
    }

    public void notifyWin() {
        // the stand-in has no bidding server to tell
    }

    public void notifyLoss() {
        // the stand-in has no bidding server to tell
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return placementId;
    }
}
