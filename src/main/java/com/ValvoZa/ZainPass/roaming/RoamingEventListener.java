/*
 * showRoamingAlert registers this for NetworkConnectedEvent. Any event it receives dismisses the
 * active alert, and that dismissal also detaches this listener.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;

final class RoamingEventListener extends EventListener {

    final RoamingController controller;

    RoamingEventListener(RoamingController ctrl, Class aClass) {
        super(aClass);
        controller = ctrl;
    }

    @Override
    public final void onEvent(Event event) {
        controller.dismissAlert();
    }

}
