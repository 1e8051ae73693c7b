/*
 * Forwards each network-state event to GcmRegistrar.onNetworkStateChanged. The registrar attaches
 * this listener after a failed send and detaches it on the next reply, so it drives the retry once
 * the device is online.
 */
package com.ValvoZa.ZainPass.GCM;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;

final class NetworkStateListener extends EventListener<NetworkStateEvent> {
	final GcmRegistrar registrar;

	NetworkStateListener(GcmRegistrar registrar, Class eventClass) {
		super(eventClass);
		this.registrar = registrar;
	}

	@Override
	public final void onEvent(NetworkStateEvent event) {
		registrar.onNetworkStateChanged(event);
	}
}
