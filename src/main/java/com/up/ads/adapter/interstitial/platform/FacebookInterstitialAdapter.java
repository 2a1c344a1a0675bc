/*
 * Loads interstitials through the Facebook Audience Network SDK, either directly or through a
 * header bid. load takes the slot id as placement key and the text before its first underscore as
 * app id. It bids only when the bidding classes are present and the config enables bidding. A
 * successful bid goes to the server auction, and only a "win" loads the ad from the bid payload,
 * while a loss ends in an error. Failures in the bid path before an auction answer fall back to a
 * plain load, and both load paths share one listener that forwards results to the stored
 * LoadCallback and adCallback.
 */
package com.up.ads.adapter.interstitial.platform;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.check.AdSdkChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.request.AuctionRequest;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.AdLogger;
import com.up.ads.tool.Helper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * The slot id, for example "123_456", used as the bid placement.
     */
    private String placementKey;
    /**
     * Text before the first underscore in the slot id; for "123_456" it is "123".
     */
    private String appId;
    /**
     * Set once an auction is prepared; from then on prepareRequest keeps the request id that was
     * sent to the auction.
     */
    private boolean bidWon;

    private InterstitialAd interstitialAd;

    private FacebookInterstitialAdapter(Context context) {}

    public static FacebookInterstitialAdapter create(Context context) {
        return new FacebookInterstitialAdapter(context);
    }

    @Override
    public String getType() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    private LoadCallback loadCallback;

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            AdLogger.logError("FacebookInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.slotId)) {
            AdLogger.logError("FacebookInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        placementKey = affInfo.slotId;
        if(!TextUtils.isEmpty(placementKey)){
            appId =placementKey.substring(0, placementKey.indexOf("_"));
        }
        AdLogger.logInfo("FacebookInterstitialAdapter mAppId is " + appId + " mAffKey is " + placementKey);
        // The class check lets apps built without the bidding library take the plain load path
        // instead of bidding.
        if (Helper.hasClass("com.facebook.bidding.FBAdBidRequest")
                && affInfo.biddingEnabled) { // 支持Bidding，且后台有配置参数
            requestBid();
        } else {
            loadWithoutBid();
        }
    }

    /**
     * Loads by slot id on the helper's single thread; construction and load errors reach the
     * callback as errors.
     */
    private void loadWithoutBid(){
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), affInfo.slotId);
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd();
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(
                                affInfo.getAdKey(),
                                "FacebookInterstitialAdapter failed with throwable: " + e.getMessage()
                        );
                    }
                }
            }
        });
    }

    private void requestBid(){
        // The bid runs on the work thread pool, not on the single thread used to create ads.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try{
                    AdLogger.logInfo("FacebookInterstitialAdapter bid start ... " + affInfo.slotId);
                    FBAdBidRequest bidRequest = new FBAdBidRequest(
                            UPAdsSdk.getContext(), appId, placementKey, FBAdBidFormat.INTERSTITIAL
                    ).withPlatformId(appId);
                    bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(FBAdBidResponse response) {
                            AdLogger.logInfo("FacebookInterstitialAdapter " + affInfo.slotId + " bid return "
                                    + (response != null && response.isSuccess()));
                            // A null or unsuccessful response falls back to a normal load, so a
                            // failed bid still leads to a load attempt.
                            if (response != null && response.isSuccess()) {
                                callAuction(response);
                            } else {
                                loadWithoutBid();
                            }
                        }
                    });
                }catch(Throwable e){
                    // Anything thrown while building or sending the bid request also falls back to
                    // loading without a bid.
                    loadWithoutBid();
                }
            }
        });
    }

    /**
     * Sends the bid price to the server auction under a request id created here, then loads from
     * the bid only on "win".
     */
    public void callAuction(final FBAdBidResponse bidResponse) {
        try {
            double price = bidResponse.getPrice();
            // A fresh request id is created before bidWon is set, so this id is the one sent as
            // req_id and later kept by the overridden prepareRequest.
            super.prepareRequest();
            bidWon = true;

            // Builds the body {"d":[{"req_id":<id>,"fi":<price>}]}; a bid price of 1.5 gives
            // "fi":1.5.
            JSONArray array = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("req_id", getRequestId());
            item.put("fi", price);
            array.put(item);
            JSONObject params = new JSONObject();
            params.put("d", array);

            AuctionRequest.requestAuction(
                    UPAdsSdk.getContext(),
                    params.toString(),
                    "f",
                    URLEncoder.encode(affInfo.slotId, "UTF-8"),
                    new Callback() {
                        @Override
                        public void onFailed(Exception e) {
                            AdLogger.logInfo("FacebookInterstitialAdapter bid callauction failed ");
                            // A failed auction request falls back to a plain load instead of
                            // reporting an error.
                            loadWithoutBid();
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            final String result = (String) obj;
                            AdLogger.logInfo("FacebookInterstitialAdapter bid callauction return " + result);
                            // Only the exact string "win" counts as winning; any other answer is a
                            // loss, reported to the SDK and to the callback with the answer in the
                            // message.
                            if (result.equals("win")) {
                                // loadFromBid only queues work, so notifyWin follows at once
                                // without waiting for the ad to load.
                                loadFromBid(bidResponse);
                                bidResponse.notifyWin();
                            } else {
                                bidResponse.notifyLoss();
                                if (loadCallback != null) {
                                    loadCallback.onError(affInfo.getAdKey(), "FacebookInterstitialAdapter bid lost: " + result);
                                }
                            }
                        }
                    }
            );
        } catch (Throwable e) {
            // Errors thrown before the auction call is made, for example from getPrice or JSON
            // building, fall back to a plain load.
            loadWithoutBid();
        }
    }

    /**
     * Creates the ad with the placement id from the bid response and loads it from the bid payload
     * on the single thread.
     */
    public void loadFromBid(final FBAdBidResponse bidResponse) {
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try{
                    interstitialAd = new InterstitialAd(
                            UPAdsSdk.getContext(),
                            bidResponse.getPlacementId()
                    );
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAdFromBid(bidResponse.getPayload());
                }catch(Throwable e){
                    if (loadCallback != null) {
                        loadCallback.onError(
                                affInfo.getAdKey(),
                                "FacebookInterstitialAdapter failed with throwable: " + e.getMessage()
                        );
                    }
                }
            }
        });
    }

    @Override
    public void prepareRequest() {
        // Skipped after a bid so the id used in the auction is not replaced.
        if (!bidWon) {
            super.prepareRequest();
        }
    }

    @Override
    public boolean isReady() {
        // Also requires AdSdkChecker to report the Facebook SDK as available, so a loaded ad is
        // not shown when that check fails.
        return interstitialAd != null
                && interstitialAd.isAdLoaded()
                && AdSdkChecker.isFacebookAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    InterstitialAdListener adListener = new InterstitialAdListener() {

        // Impressions are not forwarded; opens are reported from onInterstitialDisplayed instead.
        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Only the error message goes into the error text; the error code is not passed on.
            if (loadCallback != null) {
                loadCallback.onError(
                        affInfo.getAdKey(),
                        "FacebookInterstitialAdapter failed with message: " + adError.getErrorMessage()
                );
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getAdKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (adCallback != null) {
                adCallback.onAdOpened();
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (adCallback != null) {
                adCallback.onAdClosed();
            }
        }
    };

    @Override
    public boolean hasAdObject() {
        // True once either load path has created an InterstitialAd, whether or not it has loaded,
        // until destroy clears it.
        return getAdObject() != null;
    }

    @Override
    public Object getAdObject() {
        return interstitialAd;
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }
}
