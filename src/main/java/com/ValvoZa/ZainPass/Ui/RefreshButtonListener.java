/*
 * Map screen's refresh button: it drops the cached hotspots and closes any open popup. It then
 * clears the map, redraws the location and fence markers, hides itself and reruns the search with
 * the type "refresh".
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Util.DebugLog;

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
        if (activity.focusedRecord != null)
            activity.DetroyActivePopupView();
        // googleMap.clear removes every marker, so the location and fence markers must be
        // recreated right after it.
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
