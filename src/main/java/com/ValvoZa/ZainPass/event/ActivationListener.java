/*
 * Dispatches EventType.OnActivation to EventActionMgr whenever a TimerEvent reaches it; the
 * event's contents are not read.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;

final class ActivationListener extends EventListener {

	final ActionState manager;
	
	ActivationListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        // Narrowing cast: a non-TimerEvent raises ClassCastException before any dispatch happens.
        onEvent((TimerEvent)event);
    }

    public final void onEvent(TimerEvent timerevent)
    {
        ActionState state = manager;
        EventType type = EventType.OnActivation;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
