/*
 * Event carrying an action string and a ConnectionStats object to listeners registered for this
 * class; both are stored as given and returned unchanged.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.connectionquality.ConnectionStats;

public final class StatsEvent extends Event {
   private String action;
   private ConnectionStats stats;

   public StatsEvent(String action, ConnectionStats stats) {
      this.action = action;
      this.stats = stats;
   }

   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }

   public final String getAction() {
      return this.action;
   }

   public final ConnectionStats getStats() {
      return this.stats;
   }
}
