// Stand-in for the Facebook bidding kit (not the real SDK): answers on the main looper with a bid that succeeds when
// the app id and the placement id are non-empty.
package com.facebook.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FBAdBidRequest {
    private final String appId;
    private final String placementId;

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.appId = appId;
        this.placementId = placementId;
    }

    public FBAdBidRequest withPlatformId(String platformId) {
        return this;
    }

    public void getFBBid(final BidResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.handleBidResponse(new FBAdBidResponse(appId, placementId));
            }
        });
    }

    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }
}
