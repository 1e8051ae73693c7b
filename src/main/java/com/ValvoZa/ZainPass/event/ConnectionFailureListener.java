/*
 * Handles a NetworkDisconnectedEvent by storing its network on EventActionMgr and then dispatching
 * EventType.OnConnectionFailure.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkDisconnectedEvent;

final class ConnectionFailureListener extends EventListener {

	final ActionState manager;
	
	ConnectionFailureListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        // Any event other than a NetworkDisconnectedEvent fails this cast with ClassCastException.
        onEvent((NetworkDisconnectedEvent)event);
    }

    public final void onEvent(NetworkDisconnectedEvent networkdisconnectedevent)
    {
        // Recorded before dispatchEvent, so the manager already holds this event's network when
        // the failure is dispatched.
        EventActionMgr.getInstance().setNetwork(networkdisconnectedevent.getNetwork());
        ActionState state = manager;
        EventType type = EventType.OnConnectionFailure;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
