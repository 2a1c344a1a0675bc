// Stand-in for the myTarget (VK) SDK (not the real SDK): the user's consent; the stand-in serves ads without it.
package com.my.target.common;

/**
 * Consent is ignored here; the real SDK stores it for its ad requests.
 */
public class MyTargetPrivacy {

    public static void setUserConsent(boolean consent) {
    }
}
