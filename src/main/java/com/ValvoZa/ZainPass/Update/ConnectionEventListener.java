package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;

/**
 * A class to isolate the EventListener derivation from the AuthorizationManager.
 * It forwards connection events to the AuthorizationManager.
 */
final class ConnectionEventListener extends EventListener
{
	/**
	 * Passes a connection event on to the AuthorizationManager.
	 */
	public final void onEvent(NetworkStateEvent connectionEvent)
	{
		// Runs on whatever thread the event manager delivers events on.
		manager.onConnectionEvent(connectionEvent);
	}

	@Override
	public final void onEvent(Event event)
	{
		// The cast assumes this listener is attached only for NetworkStateEvent, as the
		// constructor's event class sets up.
		onEvent((NetworkStateEvent) event);
	}
	/**
	 * @param m - The AuthorizationManager that receives the events.
	 * @param e - The event class to listen for.
	 */
   ConnectionEventListener(AuthorizationManager m, Class e)
	{
		super(e);
		manager = m;
	}

	final AuthorizationManager  manager;
}
