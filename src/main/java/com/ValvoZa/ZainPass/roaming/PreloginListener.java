/*
 * Passes each network roaming event from the event manager to PolicyManager's roaming controller
 * for prelogin processing.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkRoamingEvent;

final class PreloginListener extends EventListener
{
    PreloginListener(PolicyManager policymanager, Class class1)
    {
        super(class1);
        manager = policymanager;
    }

    @Override
    public final void onEvent(Event event)
    {
        // Events of another type throw ClassCastException on this cast.
        onEvent((NetworkRoamingEvent) event);
    }

    public final void onEvent(NetworkRoamingEvent networkroamingevent)
    {
        manager.roamingChecker.processPreloginEvent(networkroamingevent);
    }

    final PolicyManager manager;
}
