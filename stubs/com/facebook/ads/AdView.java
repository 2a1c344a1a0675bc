// Stand-in for the Facebook Audience Network SDK (not the real SDK): only looked up by name (AdSdkChecker.isFacebookAvailable).
package com.facebook.ads;

public class AdView {
}
