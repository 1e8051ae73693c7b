/*
 * Accepts any Event without casting and forwards it to ActionState.handleFirstLaunchEvent, which
 * triggers EventActionMgr's first-launch handling; ActionState registers it for ErrorEvent.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;

final class FirstLaunchListener extends EventListener {

	final ActionState manager;
	
	FirstLaunchListener(ActionState actionState, Class eventClass)
    {
        super(eventClass);
        manager = actionState;
    }

    public final void onEvent(Event event)
    {
        manager.handleFirstLaunchEvent();
    }
}
