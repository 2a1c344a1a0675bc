/*
 * Resolves an exit platform name to one of the two shared exit adapter instances.
 */
package com.up.ads.adapter.exit;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdapterFactory;
import com.up.ads.adapter.exit.base.InnerListExitAdapter;
import com.up.ads.adapter.exit.base.InnerSingleExitAdapter;

public class ExitAdapterFactory extends AdapterFactory{

    @Override
    public AdAdapter createAdapter(Context context, String platformName) {
        // context is unused. A known name returns the same singleton every time, and an unknown
        // name returns null; platformName must be non-null.
        AdAdapter adapter = null;

        if (platformName.equals(AdPlatform.EXIT_INNER_SINGLE.getPlatformName())) {
            adapter = InnerSingleExitAdapter.getInstance();
        } else if (platformName.equals(AdPlatform.EXIT_INNER_LIST.getPlatformName())) {
            adapter = InnerListExitAdapter.getInstance();
        }

        return adapter;
    }

}
