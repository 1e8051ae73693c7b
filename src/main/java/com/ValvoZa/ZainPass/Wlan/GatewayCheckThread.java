package com.ValvoZa.ZainPass.Wlan;

/**
 * reportMonthly is passed unchanged to the owner's gateway check.
 */
final class GatewayCheckThread extends Thread {

	boolean reportMonthly;
	final ConnectionManager owner;

	public GatewayCheckThread(ConnectionManager connectionManager, boolean flag) {
		super();
		owner = connectionManager;
		reportMonthly = flag;
	}

	@Override
	public final void run() {
		owner.trackOnNetResult(reportMonthly);
	}
}
