// Stand-in for the DU Ad Platform (DAP) SDK (not the real SDK): the events of an interstitial ad.
package com.duapps.ad;

public abstract class AbsInterstitialListener {

    public abstract void onAdReceive();

    public abstract void onAdFail(int code);

    public abstract void onAdPresent();

    public abstract void onAdDismissed();

    public abstract void onAdClicked();
}
