/*
 * Stand-in for com.dvx.ProtectPoint of the DVX jar (its packer/hardening check point). The SDK only
 * constructs it (IndependentVideoManager "加固检测"); there is no packer here, so it checks nothing.
 */
package com.dvx;

public class ProtectPoint {
}
