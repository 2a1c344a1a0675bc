/*
 * Abstract base for one ad network's placement in the mediation layer. Subclasses implement
 * loading, showing and readiness. The base keeps the AdInfo, a per-request id, a loaded flag and a
 * load time used by isValid, and the pick type. callAuction sends a request to the auction
 * endpoint under the current request id and reports win or loss to a CallAuctionListener.
 */
package com.up.ads.adapter;

import android.app.Activity;
import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.request.AuctionRequest;
import com.up.ads.request.callback.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public abstract class AdAdapter {

    protected AdInfo affInfo;
    protected BaseAdListener adCallback;

    /**
     * Starts with a random id so getRequestId never returns null; prepareRequest replaces it.
     * Being volatile, a new id written on one thread is visible to readers on other threads.
     */
    private volatile String requestId = UUID.randomUUID().toString();
    private volatile boolean preloaded;
    private volatile long loadedTime;
    private int peekType;
    private CallAuctionListener callAuctionListener;

    public abstract String getType();

    public abstract AdType getAdType();

    public abstract void load(LoadCallback callback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void destroy();

    public abstract void restoreForPreload();

    public abstract void recycleForPreload();

    public void setAdInfo(AdInfo adInfo) {
        this.affInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return affInfo;
    }

    public void setAdListener(BaseAdListener listener) {
        this.adCallback = listener;
    }

    /**
     * Returns the SDK context only when it is an Activity; before UPAdsSdk.init it is null.
     */
    public Activity getActivity() {
        Context context = UPAdsSdk.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    // 每次展示前生成新的请求id
    public void prepare() {
        prepareRequest();
    }

    public void prepareRequest() {
        requestId = UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return requestId;
    }

    public void markLoaded() {
        preloaded = true;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    // 已加载、可展示且未超过缓存有效期
    public boolean isValid() {
        // Both conditions are required: a subclass that reports ready without markLoaded having
        // been called still counts as invalid.
        if (!preloaded || !isReady()) {
            return false;
        }
        // A cacheExpireMs of 0 or less, or a loadedTime never set, turns off the age check. With
        // 3600000 ms and an ad loaded 3600001 ms ago, the difference is not below the limit, so
        // the ad counts as expired.
        long expire = affInfo == null ? 0 : affInfo.cacheExpireMs;
        return expire <= 0 || loadedTime <= 0 || System.currentTimeMillis() - loadedTime < expire;
    }

    /**
     * Base defaults: not preloadable and holding no ad object; subclasses override these.
     */
    public boolean isPreloadable() {
        return false;
    }

    public boolean hasAdObject() {
        return false;
    }

    public Object getAdObject() {
        return null;
    }

    // 1: 竞价排序选出, 2: show_order选出, 3: 配置顺序选出
    public void setPeekType(int peekType) {
        this.peekType = peekType;
    }

    public int getResType() {
        return peekType;
    }

    public boolean isAuctionEnabled() {
        return affInfo != null && affInfo.biddingEnabled;
    }

    public void setCallAuctionListener(CallAuctionListener listener) {
        this.callAuctionListener = listener;
    }

    /**
     * Builds {"d":[{"req_id":<current id>}]} and returns null if building fails.
     */
    public String getAuctionParams() {
        try {
            JSONObject item = new JSONObject();
            item.put("req_id", getRequestId());
            JSONObject params = new JSONObject();
            params.put("d", new JSONArray().put(item));
            return params.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // 向服务端报告本次已加载的请求，应答 "win" 时参与排序
    public void callAuction(String params) {
        // Captures the id before the asynchronous call, so the listener gets the id this auction
        // was for even if prepare runs in between.
        final String reqId = getRequestId();
        // affInfo must already be set through setAdInfo, since its ad key is read here.
        AuctionRequest.requestAuction(UPAdsSdk.getContext(), params, getType(), affInfo.getAdKey(), new Callback() {
            @Override
            public void onSuccess(Object result) {
                // Any reply other than the exact string "win" is routed to onFailed, so the
                // listener sees losses and request errors the same way.
                if (!"win".equals(result)) {
                    onFailed(new Exception("auction lost: " + result));
                } else if (callAuctionListener != null) {
                    callAuctionListener.onSuccess(reqId, AdAdapter.this);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (callAuctionListener != null) {
                    callAuctionListener.onFail(reqId, AdAdapter.this);
                }
            }
        });
    }
}
