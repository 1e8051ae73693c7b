/*
 * Callback for an expired authentication timer, run on the timer's thread.
 */
package com.ValvoZa.ZainPass.Auth;

public interface AuthTimeoutListener {
	void onAuthTimeout();
}
