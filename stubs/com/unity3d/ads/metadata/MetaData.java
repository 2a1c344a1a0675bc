// Stand-in for the Unity Ads SDK (not the real SDK): the app's metadata (e.g. gdpr.consent); the stand-in serves ads
// without reading it.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return true;
    }

    public void commit() {
    }
}
