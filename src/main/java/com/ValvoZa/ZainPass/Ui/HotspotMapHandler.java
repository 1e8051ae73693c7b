/*
 * Main-thread message dispatcher for the hotspot map screen, keyed by HotspotEventType ordinals in
 * Message.what. A hotspot result runs launchCertificateActivity, then enables the list button only
 * if HotspotCache.hotspots holds records. A geocoding result or a location fix first updates the
 * activity's latitude and longitude, then calls searchHotspots with the address text or "nearby"
 * respectively. Other message types fall through unhandled.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Hotspot.LocationStrings;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class HotspotMapHandler extends Handler {
    final HotspotMapActivity activity;

    HotspotMapHandler(final HotspotMapActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void handleMessage(Message msg) {

        if (msg.what == HotspotEventType.HOTSPOT_RESULT.ordinal()) {

            // launchCertificateActivity runs on every hotspot result, before the record check and
            // whether or not any records came back.
            activity.launchCertificateActivity();
            if (HotspotCache.hotspots != null
                    && HotspotCache.hotspots.size() > 0) {
                activity.listButton.setEnabled(true);
                activity.listButton.setOnClickListener(activity.listClickListener);
            } else {
                // Display the no-record dialog
                HotspotUtils.displayNoRecordDialog(activity.activityContext,
                        activity.handler, "", activity.getResources().getString(
                        R.string.no_record));
            }
        } else if (msg.what == HotspotEventType.GEOCODING_RESULT.ordinal()) {
            // msg.obj must be a LocationStrings here; its coordinates are stored before the dialog
            // check, so the search below uses them.
            LocationStrings latLng = (LocationStrings) msg.obj;
            activity.latitude = latLng.lat;
            activity.longitude = latLng.lng;

            if (activity.geocodingTask.isGeocodingProgressDialogON()) {
                activity.geocodingTask.dismissGeocodingProgressBar();
            }

            activity.searchHotspots(activity.address);
        } else if (msg.what == HotspotEventType.LOCATION_CHANGED.ordinal()) {
            // Without a detector the stored coordinates are kept, and the nearby search below
            // still runs with them.
            if (activity.currentLocationDetector != null) {
                activity.latitude = activity.currentLocationDetector.getLat();
                activity.longitude = activity.currentLocationDetector
                        .getLong();
            }

            if (activity.currentLocationDetector !=null && activity.currentLocationDetector
                    .isCurrentLocationProgressDialogON()) {
                activity.currentLocationDetector
                        .dismissDetectingGPSProgressBar();
                DebugLog.debug("OM.HotspotMapActivity",
                        "dismiss HotspotDetectingGPSProgressBar");
            }

            activity.searchHotspots("nearby");
        }
    }
}
