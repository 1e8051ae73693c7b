/*
 * Handles a tap on the hotspot detail directions button. It marks the button pressed; if the
 * starting coordinates and the hotspot record are present, it sends a venue_directions analytics
 * event and asks HotspotUtils for directions from the start to the hotspot.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.analytics.ClientTracker;

final class DirectionsClickListener implements View.OnClickListener {

    final HotspotDetailActivity activity;

     DirectionsClickListener(HotspotDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        DebugLog.info("OM.HotspotDetailActivity", "Inside DirectionButtonListener");
        activity.directionButton.setBackgroundResource(R.drawable.btn_dwn);
        // Start coordinates are kept as strings and parsed here; a missing value or record only
        // logs an error.
        if(activity.initialLatitude != null && activity.initialLongitude != null && activity.hotspotRecord != null)
            try
            {
                // Parsing in this log line runs first, so a malformed coordinate throws before the
                // event is sent or directions are requested; the catch only prints the stack
                // trace.
                DebugLog.info("OM.HotspotDetailActivity", "source lat: " + Double.parseDouble(activity.initialLatitude) + " long: " + Double.parseDouble(activity.initialLongitude) + ", target lat: " + activity.hotspotRecord.getmLatitude() + " long: " + activity.hotspotRecord.getmLongitude());
                String gaLabel = activity.hotspotRecord.getmID() + "," + activity.hotspotRecord.getmSsid();
                DebugLog.debug("OM.HotspotDetailActivity", "GAVenueDirectionsLabel = " + gaLabel);
                ClientTracker.sendEvent("hotspotfinder", "venue_directions", gaLabel, 1L);
                HotspotUtils.getDirections(activity.activityContext, Double.parseDouble(activity.initialLatitude), Double.parseDouble(activity.initialLongitude), activity.hotspotRecord.getmLatitude(), activity.hotspotRecord.getmLongitude());
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        else
            DebugLog.error("OM.HotspotDetailActivity", "source lat or long is null or mHotspotRecord is null, it should not be happening.");
    }
}
