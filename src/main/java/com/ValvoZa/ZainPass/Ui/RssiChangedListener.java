package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Wlan.RssiChangedEvent;
import com.ValvoZa.ZainPass.broadcast.EventListener;

/**
 * Moves the signal bars of the connected network on the networks screen with each RSSI change.
 */
final class RssiChangedListener extends EventListener {

    final NetworksActivity activity;

    RssiChangedListener(NetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(Object event) {
        if (event instanceof RssiChangedEvent) {
            int rssi = ((RssiChangedEvent) event).getRssi();
            activity.connectedNetworkView.setSignalLevel(activity.wlanController.getSignalLevel(rssi));
        }
    }
}
