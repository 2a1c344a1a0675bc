// Stand-in for the DU Ad Platform (DAP) video SDK (not the real SDK): the events of a video ad.
package com.duapps.ad.video;

import com.duapps.ad.AdError;

public interface DuVideoAdListener {

    void onAdStart();

    void onAdEnd(AdResult result);

    void onAdError(AdError adError);

    void onAdPlayable();
}
