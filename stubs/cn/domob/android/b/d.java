/*
 * Stand-in for cn.domob.android.b.d of the Domob jar (obfuscated device helpers). Only r(Context) is
 * called: true when the device has a connected network.
 */
package cn.domob.android.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class d {
    public static boolean r(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
