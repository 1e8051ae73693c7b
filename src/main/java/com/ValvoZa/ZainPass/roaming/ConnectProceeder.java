/*
 * Callback whose proceedConnect passes the given network on to PolicyManager's static preconnect
 * dispatch.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

final class ConnectProceeder
    implements ConnectProceedCallback
{
    ConnectProceeder(PolicyManager policymanager)
    {
        manager = policymanager;
    }

    @Override
    public final void proceedConnect(WifiNetwork wifinetwork)
    {
        PolicyManager policymanager = manager;
        PolicyManager.dispatchPreconnectEvent(wifinetwork);
    }

    final PolicyManager manager;
}
