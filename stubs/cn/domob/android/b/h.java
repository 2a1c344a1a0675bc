/*
 * Stand-in for cn.domob.android.b.h, the Domob jar's (obfuscated) logger: h(tag), b(message) logs.
 */
package cn.domob.android.b;

import android.util.Log;

public class h {
    private final String tag;

    public h(String tag) {
        this.tag = tag;
    }

    public void b(String message) {
        Log.d(tag, message);
    }
}
