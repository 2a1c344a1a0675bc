// Stand-in for the Vungle SDK (not the real SDK): play options (none are set by the SDK's callers).
package com.vungle.warren;

public class AdConfig {
}
