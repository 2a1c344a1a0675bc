/*
 * Detects a Unity host by checking whether UnityPlayer's class can be loaded.
 */
package com.up.ads.unity;

import com.up.ads.tool.Helper;

public class PolyProxy {

    // 宿主为Unity游戏时，由Unity侧控制加载
    public static boolean isUnityGame() {
        return Helper.hasClass("com.unity3d.player.UnityPlayer");
    }
}
