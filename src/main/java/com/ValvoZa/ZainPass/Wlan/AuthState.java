/*
 * Possible authentication states of the current Wi-Fi session.
 */
package com.ValvoZa.ZainPass.Wlan;

public enum AuthState {
	UNKNOWN, AUTHENTICATED, UNAUTHENTICATED_ASSOCIATED,
	UNAUTHENTICATED, LOGGING_IN, LOGGING_OUT, CAPTCHA_PENDING;
}
