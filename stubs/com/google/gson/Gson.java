// Stand-in for Google's Gson library (not the real library): only looked up by name (AdSdkChecker.isGsonAvailable,
// which the YouAppi adapter's isReady() needs).
package com.google.gson;

public class Gson {
}
