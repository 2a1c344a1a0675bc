package com.up.ads.adapter;

/**
 * Result of AdAdapter.callAuction, with the request id it was for.
 */
public interface CallAuctionListener {
    void onSuccess(String requestId, AdAdapter adapter);

    void onFail(String requestId, AdAdapter adapter);
}
