/*
 * Ad formats the SDK handles, including two banner sizes.
 */
package com.up.ads.adapter.common;

public enum AdType {
    BANNER, RECTANGLE, INTERSTITIAL, REWARDVIDEO, EXIT
}
