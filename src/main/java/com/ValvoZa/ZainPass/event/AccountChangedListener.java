/*
 * Reacts to a StatusEvent by dispatching EventType.OnAccountChanged to the EventActionMgr
 * singleton; the generic onEvent casts the incoming event and forwards it to the typed overload.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.StatusEvent;

final class AccountChangedListener extends EventListener {

	final ActionState manager;
	
	AccountChangedListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        // Any event that is not a StatusEvent makes this cast throw ClassCastException.
        onEvent((StatusEvent)event);
    }

    public final void onEvent(StatusEvent statusevent)
    {
        ActionState state = manager;
        EventType type = EventType.OnAccountChanged;
        EventActionMgr.getInstance().dispatchEvent(type);
    }
}
