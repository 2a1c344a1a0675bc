/*
 * Checks AdSdkChecker's availability, version and dex answers against the classes on the test
 * classpath, with setup done by UPAdsTestBase.
 */
package com.up.ads.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.up.ads.UPAdsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answers come from the classpath: ironSource's stand-in is on it, Google's and Tapjoy's SDKs are not. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkCheckerTest extends UPAdsTestBase {

    @Test
    public void answersFromTheClasspath() {
        assertTrue(AdSdkChecker.isPlatformAvailable("ironsource"));
        assertFalse(AdSdkChecker.isPlatformAvailable("admob"));
        // The reported version must equal the one ironSource's class returns, while an absent
        // platform yields a fixed marker string.
        assertEquals(IronSourceUtils.getSDKVersion(), AdSdkChecker.getSdkVersion(activity, "ironsource"));
        assertEquals("\u2718", AdSdkChecker.getSdkVersion(activity, "admob"));
        assertTrue(AdSdkChecker.isDexSdkPresent("dex_ironsource.jar"));
        assertFalse(AdSdkChecker.isDexSdkPresent("dex_tapjoy.jar"));
    }
}
