/*
 * NetworkEvent for one WifiNetwork, delivered to listeners registered under this exact class name.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

public final class NetworkAuthEvent extends NetworkEvent
{
    public NetworkAuthEvent (WifiNetwork network)
    {
        super(network);
    }

    @Override
    final void deliverTo(Listener listener) {
        ((EventListener)listener).onEvent(this);
    }
    
}
