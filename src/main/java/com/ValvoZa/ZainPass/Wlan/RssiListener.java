/*
 * Copies the RSSI from each RssiChangedEvent into the signal level of both the connected and the
 * connecting network, which are static fields on ConnectionManager.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.broadcast.EventListener;

final class RssiListener extends EventListener 
{
	private RssiListener(ConnectionManager connectionManager)
	{
		super();
		owner = connectionManager;
	}

	RssiListener(ConnectionManager connectionManager, byte unused)
	{
		this(connectionManager);
	}
	
	public final void onEvent(RssiChangedEvent event)
	{
		if (event != null)
		{
			int rssi = event.getRssi();
			ConnectionManager.mConnectedNetwork.signalLevel = rssi;
			ConnectionManager.mConnectingNetwork.signalLevel = rssi;
		}
	}

	@Override
	public final void onEvent(Object event)
	{
		// An object that is not an RssiChangedEvent throws ClassCastException here; a null event
		// is ignored by the overload.
		onEvent((RssiChangedEvent) event);
	}
	
	final ConnectionManager owner;
}
