/*
 * Stand-in for cn.domob.ProtectPoint of the Domob jar (its packer/hardening check point). The SDK only
 * constructs it (IndependentVideoManager "加固检测"); there is no packer here, so it checks nothing.
 */
package cn.domob;

public class ProtectPoint {
}
