/*
 * Base for exit adapters; it fixes the ad type to EXIT.
 */
package com.up.ads.adapter.exit.base;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.ExitListener;

public abstract class ExitAdapter extends AdAdapter{

    /**
     * Gets display and click events; subclasses drop those events while this is null.
     */
    protected ExitListener listener;

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    @Override
    public AdType getAdType() {
        return AdType.EXIT;
    }

}
