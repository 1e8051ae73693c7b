/*
 * Runs ConnectionManager.startConnection for one network on a new thread, so the attempt does not
 * block the caller.
 */
package com.ValvoZa.ZainPass.Wlan;

final class ConnectAttemptThread extends Thread {

	WifiNetwork request;
	final ConnectionManager owner;

	public ConnectAttemptThread(ConnectionManager connectionManager,
			WifiNetwork wifiNetwork) {
		super();
		owner = connectionManager;
		request = wifiNetwork;
	}

	@Override
	public final void run() {
		owner.startConnection(request);
	}
}
