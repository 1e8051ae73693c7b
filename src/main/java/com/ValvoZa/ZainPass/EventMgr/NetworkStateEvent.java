/*
 * Event carrying a ConnectionState and a network type string to listeners registered for this
 * class; both values are stored as given and returned unchanged by the getters.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.Wlan.ConnectionState;

public final class NetworkStateEvent extends Event {
   private ConnectionState state;
   private String networkType;

   public NetworkStateEvent(ConnectionState state, String type) {
      this.state = state;
      this.networkType = type;
   }

   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }

   public final String getNetworkType() {
      return this.networkType;
   }

   public final ConnectionState getState() {
      return this.state;
   }
}
