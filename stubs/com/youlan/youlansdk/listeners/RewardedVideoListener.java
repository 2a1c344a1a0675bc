// Stand-in for the Youlan ad SDK (not the real SDK): the events of a rewarded video.
package com.youlan.youlansdk.listeners;

public interface RewardedVideoListener {

    void onAdReady();

    void onPlayStarted(int duration, boolean cached);

    void finished();

    void wasSuccessfulView();

    void closed();

    void failed(String text);

    void browserClosed();
}
