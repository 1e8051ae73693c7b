/*
 * Base for events tied to one WifiNetwork fixed at construction. Dispatch matches exact class
 * names, so no listener keyed to NetworkEvent receives its subclasses.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

public abstract class NetworkEvent extends Event {
   private final WifiNetwork network;

   public NetworkEvent(WifiNetwork network) {
      this.network = network;
   }

   public WifiNetwork getNetwork() {
      return this.network;
   }
}
