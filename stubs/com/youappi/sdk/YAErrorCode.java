// Stand-in for the YouAppi SDK (not the real SDK): why a load failed.
package com.youappi.sdk;

/**
 * Only one code here; the real enum has more failure reasons.
 */
public enum YAErrorCode {
    NO_FILL
}
