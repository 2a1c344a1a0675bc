// Stand-in for the Tencent GDT ad SDK (not the real SDK): the events of an interstitial ad.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError adError);

    public abstract void onADClicked();

    public abstract void onADOpened();

    public abstract void onADClosed();
}
