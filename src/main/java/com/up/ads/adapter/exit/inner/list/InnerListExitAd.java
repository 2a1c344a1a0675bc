/*
 * Exit ad showing several items. It only raises itemCount, which InnerSingleExitAd.show caps at
 * the number of configured items.
 */
package com.up.ads.adapter.exit.inner.list;

import android.content.Context;

import com.up.ads.adapter.exit.inner.single.InnerSingleExitAd;

// 列表形式的退出广告，展示 itemCount 条
public class InnerListExitAd extends InnerSingleExitAd {

    public InnerListExitAd(Context context) {
        super(context);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
