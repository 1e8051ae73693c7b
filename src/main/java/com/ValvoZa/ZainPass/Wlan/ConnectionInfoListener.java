/*
 * Forwards each network-state event delivered through the event framework to the owning
 * FalsePositiveHandler's onConnectionInfoAvailable, holding no state beyond that handler
 * reference.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;

final class ConnectionInfoListener extends EventListener<NetworkStateEvent>
{

	final FalsePositiveHandler manager;

	ConnectionInfoListener(FalsePositiveHandler manager, Class eventClass)
	{
		super(eventClass);
		this.manager = manager;
	}

	public final void onEvent(NetworkStateEvent networkStateEvent)
	{
		manager.onConnectionInfoAvailable(networkStateEvent);
	}
}
