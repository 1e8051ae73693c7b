/*
 * Handles network auth events for PolicyManager. The roaming controller gets the event together
 * with a ConnectProceeder. When it returns true, the preconnect dispatch runs straight away for
 * the event's network.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkAuthEvent;

final class PreconnectListener extends EventListener
{
    PreconnectListener(PolicyManager policymanager, Class class1)
    {
        super(class1);
        manager = policymanager;
    }

    @Override
    public final void onEvent(Event event)
    {
        // Any other Event type throws ClassCastException on this cast.
        onEvent((NetworkAuthEvent) event);
    }

    public final void onEvent(NetworkAuthEvent networkauthevent)
    {
        PolicyManager policymanager = manager;
        ConnectProceeder connectproceeder = new ConnectProceeder(policymanager);
        // On false nothing is dispatched here; the ConnectProceeder's proceedConnect performs the
        // same dispatch whenever it is called.
        if(policymanager.roamingChecker.processPreconnectEvent(networkauthevent, connectproceeder))
            PolicyManager.dispatchPreconnectEvent(networkauthevent.getNetwork());
    }

    final PolicyManager manager;
}
