/*
 * Data-free event delivered to listeners keyed by its class name.
 */
package com.ValvoZa.ZainPass.EventMgr;

public final class NetworkChangeEvent extends Event {
   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }
}
