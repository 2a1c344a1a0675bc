// Stand-in for the Centrixlink SDK (not the real SDK): the events of the video ad.
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {

    void centrixLinkAdPlayability(boolean playable);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADAction(Map map);
}
