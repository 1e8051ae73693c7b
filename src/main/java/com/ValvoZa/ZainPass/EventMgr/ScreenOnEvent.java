/*
 * Data-free event that BatteryReceiver dispatches when the screen turns on.
 */
package com.ValvoZa.ZainPass.EventMgr;

public class ScreenOnEvent extends Event {
    @Override
    final void deliverTo(Listener listener) {
        ((EventListener) listener).onEvent(this);
    }
}
