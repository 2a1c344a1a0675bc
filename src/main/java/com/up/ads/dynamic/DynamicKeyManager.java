/*
 * Process-wide holder for a dynamic key, with one setter and one getter. The field is volatile, so
 * a key set on one thread is seen on others.
 */
package com.up.ads.dynamic;

import android.content.Context;

public class DynamicKeyManager {
    private static DynamicKeyManager instance = new DynamicKeyManager();
    private volatile String dynamicKey;

    public static DynamicKeyManager getInstance() {
        return instance;
    }

    // 在线配置下发的动态key，加载打点时带上
    public void setDynamicKey(String dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    /**
     * Returns the last key set, or null if none has been set.
     */
    public String getDynamicKey(Context context) {
        return dynamicKey;
    }
}
