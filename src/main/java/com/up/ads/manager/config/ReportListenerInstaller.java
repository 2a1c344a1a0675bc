/*
 * Uses reflection to find a setPlayRL(PlayReportListener) method declared directly on the given
 * class and gives it a listener that forwards each onReport(placement, callback) to
 * Reporter.report. A null class or a disabled Reporter makes the call a no-op. Reflection
 * failures, such as the method being absent, are caught and printed.
 */
package com.up.ads.manager.config;

import com.hola.pay.PlayReportListener;
import com.up.ads.reporter.Reporter;

import java.lang.reflect.Method;

class ReportListenerInstaller {

    static void install(Class clazz) {
        if (clazz == null || !Reporter.isEnabled()) {
            return;
        }

        try {
            Method method = clazz.getDeclaredMethod("setPlayRL", PlayReportListener.class);
            if (method != null) {
                PlayReportListener listener = new PlayReportListener() {
                    @Override
                    public void onReport(String placement, String callback) {
                        if (Reporter.isEnabled()) {
                            Reporter.report(placement, null, null, callback);
                        }
                    }

                };

                method.setAccessible(true);
                // The Class object is passed as the receiver, which reflection ignores only when
                // the method is static.
                method.invoke(clazz, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
