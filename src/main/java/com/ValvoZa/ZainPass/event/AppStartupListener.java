/*
 * Turns each AlarmEvent into an EventType.OnAppStartup dispatch on the EventActionMgr singleton,
 * ignoring the event's data.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.AlarmEvent;
import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;

final class AppStartupListener extends EventListener{

	final ActionState manager;
	
	AppStartupListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        // The generic entry point casts and delegates; an event of any other class fails the cast
        // with ClassCastException.
        onEvent((AlarmEvent)event);
    }

    public final void onEvent(AlarmEvent alarmevent)
    {
        ActionState state = manager;
        EventType type = EventType.OnAppStartup;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
