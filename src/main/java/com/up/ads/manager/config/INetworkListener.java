/*
 * Callback for connectivity changes, giving connected and Wi-Fi flags.
 */
package com.up.ads.manager.config;

public interface INetworkListener {
    void onNetworkChanged(boolean isNetConnect, boolean isWifi);
}
