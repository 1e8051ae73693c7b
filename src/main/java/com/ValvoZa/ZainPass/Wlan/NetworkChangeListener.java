/*
 * Passes the network carried by each network scan event to ConnectionManager.postConnect.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkScanEvent;

final class NetworkChangeListener extends EventListener {

	final ConnectionManager owner;

	NetworkChangeListener(ConnectionManager connectionManager, Class eventClass) {
		super(eventClass);
		owner = connectionManager;
	}

	@Override
	public final void onEvent(Event event) {
		// Other event types would throw ClassCastException, so the listener must be registered
		// only for NetworkScanEvent.
		onEvent((NetworkScanEvent) event);
	}

	public final void onEvent(NetworkScanEvent networkscanevent) {
		owner.postConnect(networkscanevent.getNetwork());
	}
}
