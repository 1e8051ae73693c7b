/*
 * Turns the button the user picks on a roaming alert into an action. Reject reports a refused
 * attempt to the connection manager, and Accept passes the network to the callback that
 * showRoamingAlert supplied.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

final class ConnectDecisionListener implements NotificationListener {

    final RoamingController controller;

    final ConnectProceedCallback callback;
    /**
     * This is the network the alert was raised for, and it is handed back unchanged on Accept.
     */
    final WifiNetwork network;

    ConnectDecisionListener(RoamingController controller,
                            ConnectProceedCallback callback, WifiNetwork network) {
        this.controller = controller;
        this.callback = callback;
        this.network = network;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton type) {
        switch (type.getType()) {
            case Reject:
                ConnectionManager.getInstance(App.getContext()).connectionAttemptRejected();
                break;
            case Accept:
                callback.proceedConnect(network);
                break;
            // Any other button type leads to neither outcome.
            default:
                break;
        }
    }
}
