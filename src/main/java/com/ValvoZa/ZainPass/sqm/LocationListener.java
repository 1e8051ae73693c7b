/*
 * Keeps SQMConnectionHelper's latest location: each LocationEvent overwrites the helper's source
 * and combined latitude-longitude fields, then logs both.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class LocationListener extends EventListener {
    final SQMConnectionHelper connectionHelper;

    LocationListener(SQMConnectionHelper connectionHelper, Class<LocationEvent> eventClass) {
        super(eventClass);
        this.connectionHelper = connectionHelper;
    }

    public void onEvent(LocationEvent event) {
        String latitude = event.getLat();
        String longitude = event.getLong();
        String provider = event.getProvider();
        // Matching ignores case, so gps or GPS both give GPS; a null provider or any other name
        // gives Other.
        if ((provider != null) && (provider.equalsIgnoreCase("GPS"))) {
            connectionHelper.source = "GPS";
        }
        else {
            connectionHelper.source = "Other";
        }
        // Latitude and longitude arrive as strings and are joined by the helper's static
        // joinLatLong without parsing here.
        connectionHelper.latLong = SQMConnectionHelper.joinLatLong(latitude, longitude);
        DebugLog.info("OM.SQMConnectionHelper", "SQM onLocationChanged mSource: " + connectionHelper.source + ", mLatLong: " + connectionHelper.latLong);
    }

    @Override
    public final void onEvent(Event event) {
        onEvent((LocationEvent) event);
    }
}
