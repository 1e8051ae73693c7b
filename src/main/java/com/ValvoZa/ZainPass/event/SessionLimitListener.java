/*
 * Each NetworkChangeEvent leads to an EventType.OnSessionLimitReached dispatch through
 * EventActionMgr; nothing is read from the event.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkChangeEvent;

final class SessionLimitListener extends EventListener{

	final ActionState manager;
	
	SessionLimitListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        // Delegates to the typed overload through a cast, which throws ClassCastException for
        // events other than NetworkChangeEvent.
        onEvent((NetworkChangeEvent)event);
    }

    public final void onEvent(NetworkChangeEvent networkchangeevent)
    {
        ActionState state = manager;
        EventType type = EventType.OnSessionLimitReached;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
