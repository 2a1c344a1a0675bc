// Stand-in for the Centrixlink SDK (not the real SDK): play options; the stand-in's play does not depend on them.
package com.centrixlink.SDK;

public class AdConfig {

    public void setCentrixlinkOrientations(String orientations) {
    }

    public void setCentrixlinkIECAutoClose(boolean autoClose) {
    }
}
