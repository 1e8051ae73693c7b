/*
 * Updates MainDashboardActivity's signal quality whenever an RssiChangedEvent arrives and then
 * redraws the connection status; null events are ignored.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Wlan.RssiChangedEvent;
import com.ValvoZa.ZainPass.broadcast.EventListener;

final class RssiListener extends EventListener {
    final MainDashboardActivity activity;

    private RssiListener(MainDashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is not used; this constructor only delegates to the private one.
     */
    RssiListener(MainDashboardActivity mainDashboardActivity, byte marker) {
        this(mainDashboardActivity);
    }

    public final void onEvent(RssiChangedEvent rssiChangedEvent) {
        if (rssiChangedEvent != null) {
            int rssi = rssiChangedEvent.getRssi();
            MainDashboardActivity mainDashboardActivity = activity;
            MainDashboardActivity dashboard = activity;
            // The raw RSSI is mapped by signalQualityFromRssi and stored on the activity before
            // the status is redrawn.
            mainDashboardActivity.signalQuality = MainDashboardActivity.signalQualityFromRssi(rssi);
            activity.updateConnectionStatus();
        }
    }

    @Override
    public final void onEvent(Object event) {
        // The generic callback casts to RssiChangedEvent, so this listener must receive only that
        // event type.
        onEvent((RssiChangedEvent) event);
    }
}
