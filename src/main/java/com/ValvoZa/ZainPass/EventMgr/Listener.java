/*
 * Base listener; its key, empty by default, selects which events it receives.
 */
package com.ValvoZa.ZainPass.EventMgr;

public abstract class Listener {
   protected String listenerKey;

   public Listener() {
      this.listenerKey = "";
   }

   final String getKey() {
      return this.listenerKey;
   }
}
