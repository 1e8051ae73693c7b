/*
 * Data-free event delivered to listeners keyed by its class name.
 */
package com.ValvoZa.ZainPass.EventMgr;

public class TimerEvent extends Event {
   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }
}
