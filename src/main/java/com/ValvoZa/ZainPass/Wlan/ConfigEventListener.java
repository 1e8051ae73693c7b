/*
 * Forwards network error events to ConnectionManager.handleNetworkErrorEvent.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkErrorEvent;

final class ConfigEventListener extends EventListener {

	final ConnectionManager owner;

	ConfigEventListener(ConnectionManager connectionManager, Class eventClass) {
		super(eventClass);
		owner = connectionManager;
	}

	@Override
	public final void onEvent(Event event) {
		// The cast assumes the listener is registered only for NetworkErrorEvent; any other event
		// type throws ClassCastException here.
		onEvent((NetworkErrorEvent) event);
	}

	public final void onEvent(NetworkErrorEvent networkerrorevent) {
		owner.handleNetworkErrorEvent(networkerrorevent);
	}
}
