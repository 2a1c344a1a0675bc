// Stand-in for the Youlan ad SDK (not the real SDK): the result of AdManager.init().
package com.youlan.youlansdk.listeners;

public interface AdManagerListener {

    void initSuccess();

    void initFailed();
}
