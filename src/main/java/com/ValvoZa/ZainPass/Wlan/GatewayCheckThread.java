package com.ValvoZa.ZainPass.Wlan;

/**
 * success is passed unchanged to the owner's gateway check.
 */
final class GatewayCheckThread extends Thread {

	boolean success;
	final ConnectionManager owner;

	public GatewayCheckThread(ConnectionManager connectionManager, boolean loginSucceeded) {
		super();
		owner = connectionManager;
		success = loginSucceeded;
	}

	@Override
	public final void run() {
		owner.trackOnNetResult(success);
	}
}
