package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Wlan.ConnectionAction;

/**
 * Posted when the user confirms a disconnect: disconnects with the given action; the status
 * callbacks that follow redraw the screen.
 */
final class NetworkConnectThread implements Runnable {

    final NetworksActivity activity;
    final ConnectionAction action;

    NetworkConnectThread(NetworksActivity activity, ConnectionAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        activity.disconnect(action);
    }
}
