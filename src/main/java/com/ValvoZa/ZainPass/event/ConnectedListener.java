/*
 * On a NetworkConnectedEvent, dispatches EventType.OnConnected through EventActionMgr without
 * reading anything from the event.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkConnectedEvent;

final class ConnectedListener extends EventListener {

	final ActionState manager;
	
	ConnectedListener(ActionState actionState, Class eventClass) {
        super(eventClass);
        manager = actionState;
    }

	@Override
    public final void onEvent(Event event) {
        // Routes to the typed overload; the cast throws ClassCastException for any event that is
        // not a NetworkConnectedEvent.
        onEvent((NetworkConnectedEvent) event);
    }

    public final void onEvent(NetworkConnectedEvent networkconnectedevent)
    {
        ActionState state = manager;
        EventType type = EventType.OnConnected;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
