// Stand-in for the Hola pay SDK (not the real SDK): the listener its play reports go to.
package com.hola.pay;

public interface PlayReportListener {

    void onReport(String placement, String callback);
}
