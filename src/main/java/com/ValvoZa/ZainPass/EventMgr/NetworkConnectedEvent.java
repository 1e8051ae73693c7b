/*
 * NetworkEvent for one WifiNetwork, delivered to listeners registered under this class's name.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

public class NetworkConnectedEvent extends NetworkEvent {
   public NetworkConnectedEvent(WifiNetwork network) {
      super(network);
   }

   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }
}
