/*
 * Stand-in for cn.domob.android.deviceinfolib.a_2, the Domob device-info collector. a(Context) gives the
 * collector, b() stops it (IndependentVideoManager.exit). This stand-in collects nothing, so b() has
 * nothing to stop.
 */
package cn.domob.android.deviceinfolib;

import android.content.Context;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void b() {
    }
}
