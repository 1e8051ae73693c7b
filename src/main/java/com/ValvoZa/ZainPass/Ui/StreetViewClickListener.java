/*
 * Opens a view of the hotspot when its street view image is tapped, choosing either the in-app map
 * or a street view intent.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class StreetViewClickListener implements View.OnClickListener {
    final HotspotDetailActivity activity;

     StreetViewClickListener(HotspotDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        DebugLog.debug("OM.HotspotDetailActivity", "Inside mStreetViewImageClickListener");
        // Without a street view image (ImageDownloadTask sets streetViewAvailable) the tap opens
        // the in-app map; with one it opens street view at the hotspot coordinates.
        if(!activity.streetViewAvailable)
        {
            Intent intent = new Intent(activity.appContext, HotspotMapActivity.class);
            // The record travels as an extra, and CLEAR_TOP brings back an existing
            // HotspotMapActivity in the task and closes the activities above it.
            intent.putExtra("hotspot_record", activity.hotspotRecord);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else
        {
            // Latitude and longitude are joined as cbll; for example, 1.5 and 2.5 give
            // cbll=1.5,2.5, and the rest of the URI is fixed.
            String streetViewUri = "google.streetview:cbll=" + activity.hotspotRecord.getmLatitude() + "," + activity.hotspotRecord.getmLongitude() + "&cbp=1,99.56,,1,-5.27&mz=21";
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(streetViewUri));
            activity.startActivity(viewIntent);
        }
    }
}
