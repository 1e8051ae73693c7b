package com.ValvoZa.ZainPass.Ui;

import android.view.View;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Clears the results and map overlays, redraws the location and fence markers, and searches again
 * as "refresh".
 */
final class RefreshButtonListener implements View.OnClickListener {
    final HotspotMapActivity activity;

    RefreshButtonListener(final HotspotMapActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotMapActivity", "Inside RefreshButtonListener");

        if (HotspotCache.hotspots != null)
            HotspotCache.hotspots.clear();
        // The focused record is dropped before the map is cleared, as a tapped info window does.
        if (activity.focusedRecord != null)
            activity.focusedRecord = null;
        activity.googleMap.clear();
        activity.createMapLocationMarker();
        activity.createMapFenceMarkers();
        // change the text on search field
        activity.updateSearchText();
        // hide button
        activity.refreshButton.setVisibility(View.GONE);
        activity.searchType = "refresh";
        activity.searchHotspots(activity.searchType);
    }
}
