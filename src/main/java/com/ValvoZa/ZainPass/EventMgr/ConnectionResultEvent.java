/*
 * Event carrying a Google Play services ConnectionResult to listeners registered for this class;
 * the result is stored as given and returned unchanged.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.google.android.gms.common.ConnectionResult;

public class ConnectionResultEvent extends Event {
   private ConnectionResult connectionResult;

   public ConnectionResultEvent(ConnectionResult connectionResult) {
      this.connectionResult = connectionResult;
   }

   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }

   public ConnectionResult getConnectionResult() {
      return this.connectionResult;
   }
}
