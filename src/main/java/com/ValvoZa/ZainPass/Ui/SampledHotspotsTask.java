/*
 * Nearby-listing search for the map screen: it passes a fixed 100 to the parent constructor and
 * builds its request URL for sampled hotspots.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;
import com.ValvoZa.ZainPass.Hotspot.NearbyListingHandler;

final class SampledHotspotsTask extends NearbyListingHandler {

    private int page = 1;
    final HotspotMapActivity activity;

    SampledHotspotsTask(final HotspotMapActivity theActivity, final Context context, final Handler handler, final String query,
            final String type, final float distance, final String siteTypes) {
        super(context, handler, query, type, distance, 100, siteTypes);
        this.activity = theActivity;
    }

    @Override
    public final String getUrlString() {

        // page starts at 1 and nothing here changes it; latitude, longitude, radiusMiles, limit
        // and userQuery are inherited from NearbyListingHandler.
        return HotspotUrls.getSampledHotspotsURI(latitude, longitude,
                radiusMiles, limit, page, userQuery);
    }
}
