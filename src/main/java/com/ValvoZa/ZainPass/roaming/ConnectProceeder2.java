/*
 * This is the callback that processPreloginEvent attaches to its alerts. When the user accepts, it
 * dispatches a NetworkErrorEvent for that network through the shared EventManager.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkErrorEvent;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

final class ConnectProceeder2 implements ConnectProceedCallback {

    final RoamingController controller;

    ConnectProceeder2(RoamingController ctrl) {
        controller = ctrl;
    }

    @Override
    public final void proceedConnect(WifiNetwork network) {
        EventManager.getInstance().dispatchEvent(new NetworkErrorEvent(network), 4);
    }

}
