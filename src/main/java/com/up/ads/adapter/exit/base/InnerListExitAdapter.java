/*
 * Adapts one shared list-style exit ad to the loader and listener interfaces. The first load
 * builds the ad from the inherited affInfo. Every load then installs a fresh callback that reports
 * load results to the given LoadCallback, keyed by affInfo.getAdKey(). The same callback forwards
 * display, click, exit and cancel events to the listener set through setListener. show does
 * something only after the ad reports it is loaded.
 */
package com.up.ads.adapter.exit.base;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.adapter.exit.inner.list.InnerListExitAd;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AdLogger;

public class InnerListExitAdapter extends ExitAdapter{
    private static InnerListExitAdapter instance;

    /**
     * Creates the single instance lazily under a class lock, checking again inside the lock so
     * concurrent first calls build only one instance.
     */
    public static InnerListExitAdapter getInstance() {
        if (instance == null) {
            synchronized (InnerListExitAdapter.class) {
                if (instance == null) {
                    instance = new InnerListExitAdapter();
                }
            }
        }
        return instance;
    }

    InnerListExitAd listAd;

    @Override
    public String getType() {
        return AdPlatform.EXIT_INNER_LIST.getPlatformName();
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        return listAd != null && listAd.isLoaded();
    }

    @Override
    public void load(final LoadCallback callback) {

        // With no configuration nothing is loaded and the callback is never called, so the caller
        // gets no result at all.
        if (affInfo == null) {
            AdLogger.logError("InnerListExitAdapter mAffInfo == null");
            return;
        }

        // An ad that is already loaded is not loaded again, and the callback is not called in this
        // case either.
        if (listAd != null && isReady()) {
            return;
        }

        // Settings from affInfo, including itemCount, are copied only when the ad is first built;
        // later changes to affInfo do not reach it.
        if (listAd == null) {
            listAd = new InnerListExitAd(UPAdsSdk.getContext());
            listAd.setEnabled(affInfo.enabled);
            listAd.setDisplayName(affInfo.displayName);
            listAd.setExtraData(affInfo.extraData);
            listAd.setItemCount(affInfo.itemCount);
        }

        // Each load replaces the callback, so only the latest LoadCallback hears the result.
        // listener is read when each event fires, so setListener still takes effect if called
        // after load.
        listAd.setCallback(new InnerExitCallback() {

            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onLoaded(affInfo.getAdKey());
                }
            }


            @Override
            public void onError(int error) {
                if (callback != null) {
                    callback.onError(affInfo.getAdKey(), "InnerListExitAdapter failed with code: " + error);
                }
            }

            @Override
            public void onDisplayed() {
                if (listener != null) {
                    listener.onDisplayed();
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onClickMore() {
                if (listener != null) {
                    listener.onClickMore();
                }
            }

            @Override
            public void onExit() {
                if (listener != null) {
                    listener.onExit();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        listAd.load();


    }

    @Override
    public void show() {
        if (isReady()) {
            listAd.show(getActivity());
        }
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }
}
