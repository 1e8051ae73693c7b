/*
 * Receives the integer result codes that DSAuthenticator and DSLoginReceiver report.
 */
package com.ValvoZa.ZainPass.Auth;

public interface DSAuthenticatorCallback {
	public abstract void dsAuthenticatorCallback(int results);
}
