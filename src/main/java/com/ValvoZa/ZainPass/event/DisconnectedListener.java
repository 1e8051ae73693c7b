/*
 * Maps each SessionEvent to an EventType.OnDisconnected dispatch on EventActionMgr; the event
 * itself is not inspected.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.SessionEvent;

final class DisconnectedListener extends EventListener {

	final ActionState manager;
	
	DisconnectedListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        // The cast forwards to the SessionEvent overload, so an event of any other class throws
        // ClassCastException here.
        onEvent((SessionEvent)event);
    }

    public final void onEvent(SessionEvent sessionevent)
    {
        ActionState state = manager;
        EventType type = EventType.OnDisconnected;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
