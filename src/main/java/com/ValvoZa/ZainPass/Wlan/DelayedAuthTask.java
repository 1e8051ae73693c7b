/*
 * Runnable that reports a stored authentication failure code. handleAuthFailure with true gives a
 * status, which is sent with a new AuthResult of that code.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.Auth.AuthResult;

final class DelayedAuthTask implements Runnable {

	final ConnectionManager owner;
	final int authCode;

	DelayedAuthTask(ConnectionManager connectionManager, int code) {
		owner = connectionManager;
		authCode = code;
	}

	@Override
	public final void run() {
		int status = owner.handleAuthFailure(authCode, true);
		owner.notifyStatusListener(status,
				new AuthResult(authCode));
	}
}
