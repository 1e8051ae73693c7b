/*
 * Opens the detail screen for a tapped hotspot row, reading the record from the shared static
 * HotspotCache.hotspots list. The record's ID and SSID go to ClientTracker as a
 * hotspotfinder/venue_details event. The record itself, as a Parcelable, travels in the Intent to
 * HotspotDetailActivity together with the activity's current latitude and longitude.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.analytics.ClientTracker;

final class HotspotItemClickListener implements AdapterView.OnItemClickListener {
    final HotspotListActivity activity;

    HotspotItemClickListener(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position,
            long id) {
        // Every read below subtracts one from the list position, so a tap at position 1 reads
        // hotspots.get(0).
        if (HotspotCache.hotspots != null) {
            DebugLog.debug("OM.HotspotListActivity",
                    "Click the item: "
                            + HotspotCache.hotspots.get(position - 1).toString());

            // The label is the ID and SSID joined by a comma; for example, ID 42 with SSID Cafe
            // gives "42,Cafe".
            String GAVenueLabel = HotspotCache.hotspots.get(position - 1)
                    .getmID()
                    + ","
                    + HotspotCache.hotspots.get(position - 1).getmSsid();

            DebugLog.debug("OM.HotspotListActivity",
                    "GAVenueDetailsLabel = " + GAVenueLabel);
            ClientTracker.sendEvent("hotspotfinder",
                    "venue_details", GAVenueLabel, (long) 1.0);

            Intent detailActivity = new Intent(activity.appContext,
                    HotspotDetailActivity.class);

            detailActivity.putExtra("hotspot_record",
                    (Parcelable) HotspotCache.hotspots
                            .get(position - 1));

            detailActivity.putExtra("latitude",
                    activity.latitude);

            detailActivity.putExtra("longitude",
                    activity.longitude);

            // If a HotspotDetailActivity is already in the task, CLEAR_TOP brings it forward and
            // finishes the activities above it instead of stacking a second copy.
            detailActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivity(detailActivity);

        } else {
            DebugLog.error("OM.HotspotListActivity",
                    "The list is null, it should not happen.");
        }

    }
}
