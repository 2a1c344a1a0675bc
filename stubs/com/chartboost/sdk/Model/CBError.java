// Stand-in for the Chartboost SDK (not the real SDK): why a load failed.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
