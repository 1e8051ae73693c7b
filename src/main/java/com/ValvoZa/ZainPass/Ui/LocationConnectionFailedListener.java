/*
 * Reacts to a failed location-service connection for HotspotListActivity. It logs the error code
 * and detaches the activity's event listener. It then either starts the resolution flow that
 * Google Play services offers or shows an error dialog with the location service message.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.Activity;
import android.content.IntentSender;

import com.ValvoZa.ZainPass.EventMgr.ConnectionResultEvent;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.google.android.gms.common.ConnectionResult;

final class LocationConnectionFailedListener extends EventListener<ConnectionResultEvent> {
    final HotspotListActivity activity;

    LocationConnectionFailedListener(HotspotListActivity activity, Class eventHandler) {
        super(eventHandler);
        this.activity = activity;
    }

    @Override
    public final void onEvent(ConnectionResultEvent event) {
        ConnectionResult conResult = event.getConnectionResult();
        DebugLog.error("OM.HotspotListActivity", "Location connectionResult errorCode is: " + conResult.getErrorCode());
        // The listener is detached before either branch runs, so this happens whether or not a
        // resolution exists.
        activity.detachEventListener();
        if (conResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                conResult.startResolutionForResult((Activity)activity.activityContext, 9000);

            } catch (IntentSender.SendIntentException e) {
                // Log the error.
                e.printStackTrace();
            }
        } else {
            String msg = activity.appContext.getResources().getString(R.string.location_service_error_message);
            HotspotUtils.displayErrorDialog(activity.activityContext, activity.handler, "", msg);
        }
    }

}
