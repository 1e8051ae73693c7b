/*
 * NetworkEvent for one WifiNetwork, delivered to listeners registered under this class's name.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

public class NetworkRoamingEvent extends NetworkEvent {
   public NetworkRoamingEvent(WifiNetwork network) {
      super(network);
   }

   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }
}
